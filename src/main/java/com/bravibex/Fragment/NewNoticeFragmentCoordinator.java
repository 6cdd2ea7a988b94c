/*
 * A fragment type holding only its TAG, with behaviour from BackPressListener.
 */
package com.bravibex.Fragment;

import base.ui.fragment.BackPressListener;

public class NewNoticeFragmentCoordinator extends BackPressListener {

    public static final String TAG = "NewNoticeFragmentCoordinator";
}
