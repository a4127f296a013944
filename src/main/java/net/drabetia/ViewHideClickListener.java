/*
 * Click listener that hides its stored TextView with INVISIBLE, so the text disappears but keeps
 * its layout space.
 */
package net.drabetia;

import android.view.View;
import android.widget.TextView;

public final class ViewHideClickListener implements View.OnClickListener{

    public final TextView textView;

    public ViewHideClickListener(TextView view) {

        this.textView = view;
    }

    @Override
    public final void onClick(View view) {

        textView.setVisibility(View.INVISIBLE);
    }
}
