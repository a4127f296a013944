/*
 * Every start command runs once and then ends the service: it enters the foreground with a
 * notification, starts AlarmHATT, leaves the foreground and calls stopSelf. onBind returns null,
 * so the service cannot be bound.
 */
package net.drabetia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import net.drabetia.mobile.j91center.R;

//잠시 Foreground로 실행한 뒤 AlarmHATT 서비스를 시작하고 스스로 종료함
public class RestartService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        //프로세스가 죽지 않도록 Foreground로 실행한다
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android 8 a bare Notification is enough to enter the foreground. This path
            // uses id 6000; the newer path uses 6008.
            startForeground(6000, new Notification());
        } else {
            final String CHANNEL_ID = "net.drabetia.mobile.j91center";
            // From Android 8 a foreground notification needs a channel. Creating a channel whose
            // id already exists keeps the existing one, so each start can repeat this call.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "새빛공동체 교회관리 백그라운드 알람 서비스",
                    NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.ic_stat_gcm);
            builder.setContentTitle("새빛공동체 교회관리 백그라운드 알람 서비스");
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            Notification notification = builder.build();
            startForeground(6008, notification);
        }

        Intent service = new Intent(this,
                AlarmHATT.class);
        startService(service);


        // Passing true also removes the notification. START_NOT_STICKY means the system does not
        // recreate the service if it is killed, which suits work done in a single pass.
        stopForeground(true);
        stopSelf();
        return Service.START_NOT_STICKY;
    }
}
