package com.bravibex.Fragment;

import base.ui.fragment.BackPressListener;

public class NewNoticeFragment extends BackPressListener {

    public static final String TAG = "NewNoticeFragment";
}
