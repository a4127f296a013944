// Stand-in for the big-text notification style under the name that the code calls (the support
// library can't be had here): c(text), the text; hands on to android.app.Notification.BigTextStyle.
package l;

import android.app.Notification;

public final class f_2 implements g_2.Style {
    private CharSequence text;

    public void c(CharSequence text) {
        this.text = text;
    }

    @Override
    public Notification.Style style() {
        return new Notification.BigTextStyle().bigText(text);
    }
}
