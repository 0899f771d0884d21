/*
 * Robolectric tests that the push services get started again. Destroying
 * MyFirebaseMessagingService must leave a scheduled alarm, and firing that alarm's PendingIntent
 * must start the same service. A BOOT_COMPLETED broadcast must start MyFirebaseInstanceIDService.
 * Both tests read the started service through nextStartedService.
 */
package kr.co.telrotor.smlf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push service is started again after it dies and after boot. */
@RunWith(RobolectricTestRunner.class)
public class startReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String nextStartedService() {
        // Runs the main-thread work still queued, such as delivering the broadcast, so that the
        // start is recorded before it is read. If no start was recorded, the chain below throws
        // instead of returning.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void destroyedServiceIsRestartedByTheAlarm() throws Exception {
        // Only destroy() should schedule the alarm. If none was scheduled, getNextScheduledAlarm
        // gives null and the next assertion throws.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().destroy();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 10 * 1000 ms means the alarm must repeat every 10 seconds.
        assertEquals(10 * 1000, alarm.getIntervalMs());
        // Fires the alarm's PendingIntent as the system would when the alarm goes off.
        alarm.operation.send();
        assertEquals(MyFirebaseMessagingService.class.getName(), nextStartedService());
    }

    @Test
    public void bootStartsTheInstanceIdService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MyFirebaseInstanceIDService.class.getName(), nextStartedService());
    }
}
