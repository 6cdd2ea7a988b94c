/*
 * A common start for the app's screens: onCreate sets the layout from getLayoutId, which by
 * default passes on getLayoutResId, then keeps the toolbar view it finds for hasToolbar and
 * getToolbar. It also hides the soft keyboard on request and finishes the screen when the action
 * bar's home button is tapped.
 */
package base.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravibex.R;

/**
 * Base of the app's screens: sets the layout the subclass gives and finds its toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /** The screen's layout; a subclass gives this or {@link #getLayoutResId()}. */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // This is null when the layout has no view with this id, so getToolbar can return null;
        // check hasToolbar first.
        toolbar = findViewById(R.id.toolbar);
    }

    protected boolean hasToolbar() {
        return toolbar != null;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /** Hides the soft keyboard from the focused view. */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity; every other item goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
