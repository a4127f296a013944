/*
 * Touch listener that consumes nothing: returning false passes every touch on to the view's own
 * handling.
 */
package net.drabetia;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
