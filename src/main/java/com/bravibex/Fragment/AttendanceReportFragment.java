/*
 * An empty fragment that takes all its behaviour, including the back-press answer, from
 * BackPressListener.
 */
package com.bravibex.Fragment;

import base.ui.fragment.BackPressListener;

public class AttendanceReportFragment extends BackPressListener {
}
