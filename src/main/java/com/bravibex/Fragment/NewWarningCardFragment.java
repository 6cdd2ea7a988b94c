package com.bravibex.Fragment;

import base.ui.fragment.BackPressListener;

public class NewWarningCardFragment extends BackPressListener {

    public static final String TAG = "NewWarningCardFragment";
}
