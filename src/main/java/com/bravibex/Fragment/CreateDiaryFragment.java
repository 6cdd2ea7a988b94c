/*
 * An empty fragment type whose behaviour comes wholly from BackPressListener.
 */
package com.bravibex.Fragment;

import base.ui.fragment.BackPressListener;

public class CreateDiaryFragment extends BackPressListener {
}
