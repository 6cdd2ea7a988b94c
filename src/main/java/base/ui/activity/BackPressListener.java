package base.ui.activity;

/**
 * A fragment that may take the back press before its activity does.
 */
public interface BackPressListener {

    /** @return true when the press was consumed. */
    boolean handleBackPress();
}
