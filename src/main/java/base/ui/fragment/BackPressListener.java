/*
 * A Fragment base for the app's screens. It implements the activity package's back-press interface
 * of the same simple name, which is why the implements clause uses the fully qualified name. It
 * also offers bindViews to subclasses that use ButterKnife.
 */
package base.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. A back press is not consumed unless a subclass says so.
 */
public class BackPressListener extends Fragment implements base.ui.activity.BackPressListener {

    /** Binds the subclass's ButterKnife views to its root view. */
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
