/*
 * Receives Firebase Cloud Messaging events and stores each refreshed registration token in the
 * preferences store. A message that has both a notification payload and data becomes a
 * notification that opens SplashActivity with the data as extras. onMessageReceived copies the
 * data into an intent, derives an id with createNotificationId, and hands both to
 * showNotification. showNotification uses that same id as the PendingIntent request code and as
 * the id of the posted notification.
 */
package ca.lantarix.b2b.guard.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MsgService extends FirebaseMessagingService {

    /**
     * Messages with a numeric sender_id share one id, so a newer notification from that sender
     * replaces the older one; for example, sender_id "42" gives 42. Without that key the random
     * number is used, and it is also passed as the default to the parse.
     */
    private int createNotificationId(Map<String, String> extras){
        Random rand = new Random();
        int randomNum = rand.nextInt();
        if(extras.containsKey("sender_id")){
            String senderId = extras.get("sender_id");
            randomNum = StringUtils.parseIntOrDefault(senderId, randomNum);
        }
        return randomNum;
    }

    private void showNotification(String title, String message, Intent intent, int notificationId){
        // SINGLE_TOP and CLEAR_TOP reuse a running SplashActivity and close activities above it
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, and FLAG_IMMUTABLE is required for pending intents on recent Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(StringResources.b2b_notification_channel_id));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(DrawableIds.notification_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), DrawableIds.ic_launcher));
        notificationBuilder.setContentText(message);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        notificationBuilder.setLights(1, 500 , 1000);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // add the auto-dismiss functionality
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> dataMap = remoteMessage.getData();

        // Data-only messages and notifications that carry no data are ignored here.
        if(null != dataMap && null != notification){
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            for(String key : dataMap.keySet()){
                notificationIntent.putExtra(key, dataMap.get(key));
            }
            String title = StringUtils.nullToEmpty(notification.getTitle());
            String body = StringUtils.nullToEmpty(notification.getBody());
            int notificationId = createNotificationId(dataMap);
            showNotification(title, body,notificationIntent, notificationId);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        App.getInstance().getPreferencesStore().setFcmToken(token);
    }
}
