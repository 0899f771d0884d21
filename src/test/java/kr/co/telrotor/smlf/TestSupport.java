package kr.co.telrotor.smlf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.TextView;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.FarmServer;

/** Shared steps: the farm server stand-in, dialogs, the phone's number and push delivery. */
final class TestSupport {
    static final String NUMBER = "01012345678";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in where ServerInfo points the app. */
    static FarmServer startServer() throws Exception {
        return new FarmServer(new URL(ServerInfo.URL_SERVER).getPort(), "1.0");
    }

    static void agree() {
        app().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("sAgreeTime", "x").commit();
    }

    static String agreeTime() {
        return app().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("sAgreeTime", null);
    }

    /** The emulated phone's line 1 number, readable by the app as a user allowed it. */
    static void phoneNumber() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("+8210" + NUMBER.substring(3));
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_PHONE_NUMBERS);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the server has kept this answer to a popup. */
    static void awaitLog(FarmServer server, String pushSeq, String checkLog) throws InterruptedException {
        await(() -> server.popupLogs.stream().anyMatch(l -> l[0].equals(pushSeq) && l[1].equals(checkLog)));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push through the Firebase stand-in, content Base64-encoded as the server sends it. */
    static void push(String type, String content) {
        // The emulated phone's default notification sound, which every phone has.
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app().getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent message = new Intent(app(), MyFirebaseMessagingService.class)
                .putExtra("from", "farm-server").putExtra("type", type)
                .putExtra("title", "title").putExtra("body", "body")
                .putExtra("content", Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** Taps the notification and returns the intent it starts. */
    static Intent tap() throws Exception {
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Delivers a push, taps its notification and opens the popup it names. */
    static Activity popup(String type, String json) throws Exception {
        notifications().cancelAll();
        push(type, json);
        Intent intent = tap();
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view and returns the activity that the click starts, if any. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
