package app.ui.picker.listener;

import android.view.View;

/**
 * Receives a picker's own layout once it is inflated, to wire its buttons.
 */
public interface CustomLayoutListener {
    /**
     * v is the picker's own layout; look its buttons up inside it.
     */
    void customLayout(View v);
}
