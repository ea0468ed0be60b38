/*
 * Turns each incoming push message's data payload into a system notification that opens
 * MainActivity. onMessageReceived passes the message's key-value data to showNotification. That
 * method reads the "message", "title" and "url" keys, wraps the url in a launch intent and posts
 * the notification on a fixed channel. On Android O and later the channel is registered before
 * posting, because notifications on an unregistered channel are not shown.
 */
package hk.com.ralrorex.crmapps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The builder and the channel created below share this ID, so the notification lands on that
     * channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "1000";

    private void showNotification(Map<String, String> msg) {

        // Map.get returns null for a missing key, so a payload without these keys gives a null
        // title, text or url extra.
        String message = msg.get("message");
        String title = msg.get("title");
        String url = msg.get("url");


        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP clears activities above an existing MainActivity on the back stack rather than
        // stacking another above them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        // Request code 0 is reused, so UPDATE_CURRENT replaces the earlier url extra, and ONE_SHOT
        // lets the intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.mipmap.launcher_icon);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "notification channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription("notification channel");
            notificationChannel.setShowBadge(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification =builder.build();
        // Fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is read; the message's notification fields are not used here.
        showNotification(remoteMessage.getData());
    }
}
