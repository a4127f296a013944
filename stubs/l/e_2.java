// Stand-in for the big-picture notification style under the name that the code calls (the support
// library can't be had here): e, the picture; b, the title; c, the summary, shown when d. Made alone
// (then given to g_2.h) or on a builder, which it joins. Hands on to android.app.Notification.BigPictureStyle.
package l;

import android.app.Notification;
import android.graphics.Bitmap;

public final class e_2 implements g_2.Style {
    public Bitmap e;
    public CharSequence b;
    public CharSequence c;
    public boolean d;

    public e_2() {
    }

    public e_2(g_2 builder) {
        builder.h(this);
    }

    @Override
    public Notification.Style style() {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(e).setBigContentTitle(b);
        return d ? style.setSummaryText(c) : style;
    }
}
