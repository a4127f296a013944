// Stand-in for the notification builder under the name that the code calls (the support library's
// builder can't be had here): hands on to android.app.Notification.Builder. v, the notification
// (icon, when, vibrate, flags); f, the content intent; i, priority; r, colour; l / m / n, progress
// (max, value, indeterminate). Called members only.
package l;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public final class g_2 {
    // a style that the builder applies when it builds
    interface Style {
        Notification.Style style();
    }

    public final Notification v = new Notification();
    public PendingIntent f;
    public int i;
    public int r;
    public int l;
    public int m;
    public boolean n;

    private final Context context;
    private final String channelId;
    private CharSequence title;
    private CharSequence text;
    private CharSequence ticker;
    private Bitmap largeIcon;
    private int defaults;
    private Style style;

    public g_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return text;
    }

    public void c(CharSequence text) {
        this.text = text;
    }

    public void d(CharSequence title) {
        this.title = title;
    }

    public void e(int defaults) {
        this.defaults = defaults;
    }

    public void f(int flag, boolean on) {
        v.flags = on ? v.flags | flag : v.flags & ~flag;
    }

    public void g(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void h(Style style) {
        this.style = style;
    }

    public void i(CharSequence ticker) {
        this.ticker = ticker;
    }

    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(v.icon).setContentTitle(title).setContentText(text).setTicker(ticker).setLargeIcon(largeIcon)
                .setContentIntent(f).setPriority(i).setColor(r).setProgress(l, m, n).setDefaults(defaults)
                .setWhen(v.when).setVibrate(v.vibrate);
        if (style != null) {
            builder.setStyle(style.style());
        }
        Notification notification = builder.build();
        notification.flags |= v.flags;
        return notification;
    }
}
