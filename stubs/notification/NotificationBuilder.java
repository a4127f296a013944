// Stand-in for the notification builder under the name that RestartService calls (the support
// library's builder can't be had here): hands on to android.app.Notification.Builder. notification
// (its icon), priority, category. Called members only.
package notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public final class NotificationBuilder {
    public final Notification notification = new Notification();
    public int priority;
    public String category;

    private final Context context;
    private final String channelId;
    private CharSequence title;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void setFlag(int flag, boolean on) {
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public void setContentTitle(CharSequence title) {
        this.title = title;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon).setContentTitle(title).setPriority(priority).setCategory(category);
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
