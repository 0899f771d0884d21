/*
 * Receives Firebase Cloud Messaging data messages and maps the payload's "type" field to the
 * activity that should show it. It copies the title, body, content and a time-based id into the
 * launch intents, then vibrates, plays the default notification sound and posts a notification
 * whose tap opens that activity. Messages with no data, or with an unknown type, are dropped
 * without any alert. Two intents are built for each message: oIntent backs the tapped
 * notification, and oIntent_2Way is also started directly on devices below Android 8.0 for every
 * type except RECIPE_CHECK_POPUP. The service lifecycle manages a repeating restart alarm:
 * onDestroy schedules it and onCreate cancels it.
 */
package kr.co.telrotor.smlf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements ServerInfo {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * One channel id serves both notification branches. It is created on the first message on
     * Android 8.0 and later, and found by getNotificationChannel on later messages.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "SMLF_PUSH";
    private static final String NOTIFICATION_CHANNEL_NAME = "우리농장_알림";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "우리농장_실시간_푸시알림";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK clears any
        // existing task for the target activity first, so each popup opens on a fresh task.
        int nFlag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Intent oIntent = null;
            Intent oIntent_2Way = null;
            // Missing fields become empty strings, so the equals checks and putExtra calls below
            // never see null.
            String sType = remoteMessage.getData().get("type");
            if(sType == null) sType = "";
            String sTitle = remoteMessage.getData().get("title");
            if(sTitle == null) sTitle = "";
            String sBody = remoteMessage.getData().get("body");
            if(sBody == null) sBody = "";
            String sContent = remoteMessage.getData().get("content");
            if(sContent == null) sContent = "";


            // Each known type picks one target activity for both intents. RECIPE_CHECK_POPUP and
            // APP_URL_POPUP both open MainActivity and differ only in the extras they get later.
            if(sType.equals("URL_POPUP")) {
                oIntent = new Intent(this, PushUrlActivity.class);
                oIntent_2Way = new Intent(this, PushUrlActivity.class);
            } else  if(sType.equals("TEXT_POPUP")) {
                oIntent = new Intent(this, PushTextActivity.class);
                oIntent_2Way = new Intent(this, PushTextActivity.class);
            } else if(sType.equals("FEEDL_MIN2_POPUP")) {
                oIntent = new Intent(this, PushFeedlMinActivity.class);
                oIntent_2Way = new Intent(this, PushFeedlMinActivity.class);
            } else if(sType.equals("FEEDL_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushFeedlCheckActivity.class);
                oIntent_2Way = new Intent(this, PushFeedlCheckActivity.class);
            } else if(sType.equals("FEEDL_MAX2_POPUP")) {
                oIntent = new Intent(this, PushFeedlMaxActivity.class);
                oIntent_2Way = new Intent(this, PushFeedlMaxActivity.class);
            } else if(sType.equals("VENTIL_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushVentilCheckActivity.class);
                oIntent_2Way = new Intent(this, PushVentilCheckActivity.class);
            } else if(sType.equals("INJECTL_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushInjectlCheckActivity.class);
                oIntent_2Way = new Intent(this, PushInjectlCheckActivity.class);
            } else if(sType.equals("FOG_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushFogCheckActivity.class);
                oIntent_2Way = new Intent(this, PushFogCheckActivity.class);
            } else if(sType.equals("METERA_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushMeteraCheckActivity.class);
                oIntent_2Way = new Intent(this, PushMeteraCheckActivity.class);
            } else if(sType.equals("TEMP_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushTempCheckActivity.class);
                oIntent_2Way = new Intent(this, PushTempCheckActivity.class);
            } else if(sType.equals("PRICE_DAILY2_POPUP")) {
                oIntent = new Intent(this, PushPriceDailyActivity.class);
                oIntent_2Way = new Intent(this, PushPriceDailyActivity.class);
            } else if(sType.equals("FEED_MIN2_POPUP")) {
                oIntent = new Intent(this, PushFeedMinActivity.class);
                oIntent_2Way = new Intent(this, PushFeedMinActivity.class);
            } else if(sType.equals("FEED_MAX2_POPUP")) {
                oIntent = new Intent(this, PushFeedMaxActivity.class);
                oIntent_2Way = new Intent(this, PushFeedMaxActivity.class);
            } else if(sType.equals("VEHICLE_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushVehicleCheckActivity.class);
                oIntent_2Way = new Intent(this, PushVehicleCheckActivity.class);
            } else if(sType.equals("ENVIRON_CHECK2_POPUP")) {
                oIntent = new Intent(this, PushEnvironCheckActivity.class);
                oIntent_2Way = new Intent(this, PushEnvironCheckActivity.class);
            } else if(sType.equals("VEHICLE_WAIT_POPUP")) {
                oIntent = new Intent(this, PushVehicleWaitActivity.class);
                oIntent_2Way = new Intent(this, PushVehicleWaitActivity.class);
            } else if(sType.equals("RECIPE_CHECK_POPUP")) {
                oIntent = new Intent(this, MainActivity.class);
                oIntent_2Way = new Intent(this, MainActivity.class);
            } else if(sType.equals("QR_CHECK_POPUP")) {
                oIntent = new Intent(this, PushQrCheckActivity.class);
                oIntent_2Way = new Intent(this, PushQrCheckActivity.class);
            } else if(sType.equals("APP_URL_POPUP")) {
                oIntent = new Intent(this, MainActivity.class);
                oIntent_2Way = new Intent(this, MainActivity.class);

                try {
                    // For APP_URL_POPUP the content is Base64 text that holds a URL. If decoding
                    // fails, the method returns before any vibration, sound or notification. The
                    // decoded text also replaces sContent, so the later "content" extra carries
                    // the plain URL and not the Base64 form.
                    byte[] arrString = Base64.decode(sContent, Base64.DEFAULT);
                    sContent = new String(arrString);
                } catch(Exception e) {
                    return;
                }

                oIntent.putExtra("URL", sContent);
                oIntent_2Way.putExtra("URL", sContent);
            } else {
                // Unrecognised types end here silently, with no vibration, sound or notification.
                return;
            }


            // Flags and extras must be complete before the PendingIntents below are created from
            // these intents, because each PendingIntent is built from the intent's state at that
            // moment.
            oIntent.setFlags(nFlag);
            oIntent_2Way.setFlags(nFlag);

            Date oDate = new Date();
            // Current epoch milliseconds modulo 10,000,000, always in 0..9,999,999. For example,
            // 1234567890123 gives 7890123. It serves as the notification id, the "nid" extra and
            // the request code that keeps each notification's PendingIntent apart. Two messages in
            // the same millisecond share an id, and the second notification replaces the first.
            int nId = (int)(oDate.getTime()%10000000);
            // Both intents carry the same id under which the notification is posted, so the opened
            // activity receives that id.
            oIntent.putExtra("nid", nId);
            oIntent_2Way.putExtra("nid", nId);

            oIntent.putExtra("type", sType);
            oIntent_2Way.putExtra("type", sType);
            oIntent.putExtra("title", sTitle);
            oIntent_2Way.putExtra("title", sTitle);
            oIntent.putExtra("body", sBody);
            oIntent_2Way.putExtra("body", sBody);
            oIntent.putExtra("content", sContent);
            oIntent_2Way.putExtra("content", sContent);


            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            // VEHICLE_CHECK2_POPUP gets an escalating pattern. It starts with no delay, then the
            // buzz doubles from 200 ms to 3200 ms, each followed by a pause of one tenth of its
            // length, and it ends with a second 3200 ms buzz. That is 9400 ms on plus 620 ms off,
            // about 10 s in all. A repeat index of -1 plays it once.
            if(sType.equals("VEHICLE_CHECK2_POPUP")) {
                long[] pattern={
                        0,//진동시작까지의 대기 시간
                        200, 20,//첫번째인자:진동시간, 두번째인자:대기시간
                        400, 40,
                        800, 80,
                        1600, 160,
                        3200, 320,
                        3200//마지막 진동시간
                };
                vibrator.vibrate(pattern, -1);
            } else {
                // The default pattern is two pairs of 200 ms and 800 ms buzzes with a 1000 ms
                // pause between the pairs: 200+80+800+1000+200+80+800 = 3160 ms, played once.
                long[] pattern={
                        0,//진동시작까지의 대기 시간
                        200, 80,//첫번째인자:진동시간, 두번째인자:대기시간
                        800, 1000,
                        200, 80,
                        800
                };
                vibrator.vibrate(pattern, -1);
            }


            // The user's current notification sound is played here directly, apart from any sound
            // or defaults attached to the notification below.
            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();

            // RECIPE_CHECK_POPUP only posts a tappable notification that carries a farm code.
            // Every other type also starts its activity directly on devices below Android 8.0.
            if(sType.equals("RECIPE_CHECK_POPUP")) {
                try {
                    // Here the content is Base64-encoded JSON. Any decode or parse failure is
                    // swallowed, so the notification is still posted, just without sFarmCode; a
                    // JSON object lacking the key gives an empty string. The extra goes only on
                    // oIntent, which is the intent wrapped for the tap.
                    String sData = new String(Base64.decode(sContent, Base64.DEFAULT));
                    Log.d("push contents", sData);
                    JSONObject obj = new JSONObject(sData);
                    oIntent.putExtra("sFarmCode", obj.optString("sFarmCode", ""));
                }catch (Exception e){}


                // Android 8.0 (API 26) and later require a channel for every notification. The
                // channel is created only when it is absent; once it exists, its importance is
                // left as the system holds it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = getSystemService(NotificationManager.class);
                    if (manager != null && manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                NOTIFICATION_CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_HIGH
                        );
                        notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
                        manager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.smlf_logo)
                            .setContentTitle(sTitle)
                            .setContentText(sBody)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_CALL)
                            .setDefaults(Notification.DEFAULT_ALL);

                    // Set the intent that will fire when the user taps the notification
                    PendingIntent contentIntent = PendingIntent.getActivity(this, nId, oIntent, PendingIntent.FLAG_ONE_SHOT);
                    mBuilder.setContentIntent(contentIntent);

                    NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
                    mNotifyMgr.notify(nId, mBuilder.build());
                } else {
                    // Below Android 8.0 there are no channels, so the sound is attached to the
                    // notification itself. No priority or category is set in this branch.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setContentTitle(sTitle)
                            .setContentText(sBody)
                            .setAutoCancel(true)
                            .setSound(uri)
                            .setSmallIcon(R.drawable.smlf_logo);

                    // Request code nId gives each message its own PendingIntent, so a newer
                    // message's extras do not overwrite an older notification's. FLAG_ONE_SHOT
                    // lets each one fire only once.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, nId, oIntent, PendingIntent.FLAG_ONE_SHOT);
                    builder.setContentIntent(contentIntent);
                    manager.notify(nId, builder.build());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = getSystemService(NotificationManager.class);
                    if (manager != null && manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                NOTIFICATION_CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_HIGH
                        );
                        notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
                        manager.createNotificationChannel(notificationChannel);
                    }

                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, oIntent_2Way, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Same builder settings as the recipe branch: high priority and the call
                    // category on a high-importance channel, with DEFAULT_ALL adding the default
                    // sound, vibration and lights.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.smlf_logo)
                            .setContentTitle(sTitle)
                            .setContentText(sBody)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_CALL)
                            .setDefaults(Notification.DEFAULT_ALL);

                    // The tap target is oIntent under request code nId, the same pairing the
                    // recipe branch uses, so each notification opens with its own message's
                    // extras.
                    mBuilder.setContentIntent(PendingIntent.getActivity(this, nId,
                            oIntent, PendingIntent.FLAG_ONE_SHOT));

                    NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
                    mNotifyMgr.notify(nId, mBuilder.build());
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setContentTitle(sTitle)
                            .setContentText(sBody)
                            .setAutoCancel(true)
                            .setSound(uri)
                            .setSmallIcon(R.drawable.smlf_logo);

                    PendingIntent contentIntent = PendingIntent.getActivity(this, nId, oIntent, PendingIntent.FLAG_ONE_SHOT);
                    builder.setContentIntent(contentIntent);
                    // On older devices the notification is posted first. Then the target activity
                    // is started at once from oIntent_2Way, so the popup appears without a tap,
                    // while the notification stays available with its own one-shot intent.
                    manager.notify(nId, builder.build());
                    //추가적으로 incoming call을 시도합니다.
                    startActivity(oIntent_2Way);
                }
            }
        }
    }

    /**
     * Cancelling here pairs with onDestroy scheduling the alarm, so a restart alarm left by an
     * earlier destruction stops once the service is created again.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "Service Create");

        unregisterRestartAlarm();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service Destroy");

        // 서비스 종료 시 커스텀 리시버로 재시작 알람 등록
        registerRestartAlarm();

        super.onDestroy();
    }

    /**
     * Schedules a repeating wakeup broadcast to startReceiver with the restart action. It first
     * fires 1 s from now on the elapsed-realtime clock, which counts time since boot including
     * sleep, and then every 10 s. From API 19 repeating alarms are inexact, so the system may
     * shift or batch these times.
     */
    void registerRestartAlarm(){
        Log.d(TAG, "registerRestartAlarm");

        Intent intent = new Intent(this, startReceiver.class);
        intent.setAction(startReceiver.ACTION_RESTART_PERSISTENT_SERVICE);

        PendingIntent sender = PendingIntent.getBroadcast(this,0,intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1*1000;    //1초 후에 알람이벤트 발생
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10*1000, sender);
    }

    private void unregisterRestartAlarm(){
        Log.d(TAG, "unregisterRestartAlarm");

        Intent intent = new Intent(this, startReceiver.class);
        intent.setAction(startReceiver.ACTION_RESTART_PERSISTENT_SERVICE);

        // The PendingIntent is rebuilt with the same component, action and request code 0 as in
        // registerRestartAlarm. PendingIntents that match on these compare equal, which lets
        // cancel find and remove the scheduled alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this,0,intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }
}
