/*
 * Touch listener that always returns false, so every touch still reaches the WebView's own
 * handling.
 */
package net.drabetia;

import android.view.MotionEvent;
import android.view.View;

public final class PushAlarmTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
			return false;
	}
}
