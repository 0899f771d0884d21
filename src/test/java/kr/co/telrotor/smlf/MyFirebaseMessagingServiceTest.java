/*
 * Drives the messaging service with a synthetic push through TestSupport.push, then inspects the
 * shadow notification manager and the intent that tapping a notification starts. Covers the
 * notification's channel, icon and vibration, which screen each push type opens and with which
 * extras, the dropping of unknown types, and that each of two notifications of one type reopens
 * its own message.
 */
package kr.co.telrotor.smlf;

import static kr.co.telrotor.smlf.TestSupport.app;
import static kr.co.telrotor.smlf.TestSupport.notifications;
import static kr.co.telrotor.smlf.TestSupport.push;
import static kr.co.telrotor.smlf.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push message becomes a notification that opens its popup. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void knownTypeGivesANotificationThatOpensItsPopup() throws Exception {
        // The content is JSON text; push Base64-encodes it before it reaches the service.
        push("FEEDL_MAX2_POPUP", "{\"sFarmName\":\"A\"}");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("SMLF_PUSH", notification.getChannelId());
        assertEquals(R.drawable.smlf_logo, notification.getSmallIcon().getResId());
        // The exact vibration pattern recorded by the shadow vibrator must match, so the push has
        // to have made the phone vibrate.
        assertArrayEquals(new long[] {0, 200, 80, 800, 1000, 200, 80, 800},
                shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        Intent popup = tap();
        assertEquals(PushFeedlMaxActivity.class.getName(), popup.getComponent().getClassName());
        // The nid extra must name a notification that is still shown, tying the popup to the
        // notification it came from.
        assertNotNull(shadowOf(notifications()).getNotification(popup.getIntExtra("nid", -1)));
        assertEquals("FEEDL_MAX2_POPUP", popup.getStringExtra("type"));
        assertEquals("title", popup.getStringExtra("title"));
        assertEquals("body", popup.getStringExtra("body"));
        assertEquals("eyJzRmFybU5hbWUiOiJBIn0=", popup.getStringExtra("content"));
    }

    @Test
    public void appUrlAndRecipePushesOpenTheDashboard() throws Exception {
        // For APP_URL_POPUP the content is the URL itself rather than JSON, and it reaches
        // MainActivity as the URL extra.
        push("APP_URL_POPUP", ServerInfo.URL_DASH_FEED);
        Intent dashboard = tap();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(ServerInfo.URL_DASH_FEED, dashboard.getStringExtra("URL"));

        // tap always fires the first listed notification, so the earlier one is cleared before the
        // recipe push.
        notifications().cancelAll();
        push("RECIPE_CHECK_POPUP", "{\"sFarmCode\":\"F01\"}");
        // RECIPE_CHECK_POPUP forwards the farm code as sFarmCode, which MainActivity turns into
        // that farm's dashboard.
        assertEquals("F01", tap().getStringExtra("sFarmCode"));
    }

    @Test
    public void unknownTypeIsDropped() {
        // A type the service does not recognise must produce no notification at all.
        push("NO_SUCH_POPUP", "{}");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        for (String type : new String[] {"TEXT_POPUP", "RECIPE_CHECK_POPUP"}) {
            notifications().cancelAll();
            push(type, "{\"sFarmCode\":\"F01\"}");
            // The short pause keeps the two pushes apart in time; both are then expected to stay
            // shown as separate notifications.
            Thread.sleep(2);
            push(type, "{\"sFarmCode\":\"F02\"}");
            StatusBarNotification[] shown = notifications().getActiveNotifications();
            assertEquals(2, shown.length);
            for (StatusBarNotification each : shown) {
                // Each notification's own content intent is fired, and the popup it starts must
                // carry that notification's id, not the other one's.
                each.getNotification().contentIntent.send();
                Intent popup = shadowOf(app()).getNextStartedActivity();
                assertEquals(each.getId(), popup.getIntExtra("nid", -1));
            }
        }
    }
}
