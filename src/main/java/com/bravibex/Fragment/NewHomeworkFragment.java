package com.bravibex.Fragment;

import base.ui.fragment.BackPressListener;

public class NewHomeworkFragment extends BackPressListener {

    public static final String TAG = "NewHomeworkFragment";
}
