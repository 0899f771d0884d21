/*
 * Covers the first-launch flow of PermissionCheck and PermissionActivity under Robolectric: the
 * consent dialog, the consent time kept as sAgreeTime in the "pref" shared preferences, and what
 * follows the runtime permission answer. Tests read the latest dialog, toasts and started
 * activities through shadows. TestSupport.agree pre-seeds consent for the steps after the dialog.
 */
package kr.co.telrotor.smlf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.co.telrotor.smlf.TestSupport.agree;
import static kr.co.telrotor.smlf.TestSupport.agreeTime;
import static kr.co.telrotor.smlf.TestSupport.dialog;
import static kr.co.telrotor.smlf.TestSupport.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Consent on first launch, then the runtime permission check. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionCheck launch() {
        // Launches through the package's launcher intent, so PermissionCheck starts as it would
        // from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (PermissionCheck) Robolectric.buildActivity(PermissionCheck.class, launch).setup().get();
    }

    @Test
    public void consentUntickedAsksAgainThenTickedGoesOnToPermissions() {
        PermissionCheck activity = launch();
        AlertDialog first = dialog();
        // Agreeing without ticking the checkbox shows a toast, replaces the dialog with a new one
        // that is showing, and stores no consent time.
        press(first, DialogInterface.BUTTON_POSITIVE);
        assertEquals("'동의' 체크를 해주세요.", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
        assertNull(agreeTime());

        ((CheckBox) dialog().findViewById(R.id.checkbox)).setChecked(true);
        // With the box ticked, the consent time is saved, PermissionActivity is started and
        // PermissionCheck finishes itself.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(agreeTime());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitClosesTheApp() {
        PermissionCheck activity = launch();
        // Quitting closes the app without recording consent, so the dialog would appear again on
        // the next launch.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(agreeTime());
    }

    @Test
    public void laterLaunchWithPermissionsSkipsTheDialog() {
        agree();
        // The test grants exactly the list held in the activity's PERMISSIONS field; with consent
        // and every permission in place, no dialog appears and VersionCheck starts directly.
        shadowOf(app).grantPermissions(new PermissionCheck().PERMISSIONS);
        PermissionCheck activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VersionCheck.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private PermissionActivity permissionActivity() {
        agree();
        // With consent stored, launching PermissionCheck starts PermissionActivity; that started
        // intent is replayed to build it.
        Intent request = shadowOf(launch()).getNextStartedActivity();
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, request).setup();
        // Four permissions are requested in one call, so the result arrays in the tests below have
        // four entries.
        assertEquals(4, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length);
        return controller.get();
    }

    @Test
    public void deniedPermissionShowsHelpWithQuitAndSettings() {
        PermissionActivity activity = permissionActivity();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A single denial among the four is enough to bring up the help dialog, whose negative
        // button is labelled with the quit string.
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog help = dialog();
        assertEquals(app.getString(R.string.quit), help.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The positive button opens this package's system settings page and leaves the activity
        // running.
        press(help, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:kr.co.telrotor.smlf", settings.getDataString());
        assertTrue(!activity.isFinishing());

        // The negative button ends the activity with the PERMISSIONS_DENIED result code for its
        // caller.
        press(help, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PermissionActivity.PERMISSIONS_DENIED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsScheduleTheEntryAgain() {
        PermissionActivity activity = permissionActivity();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Grants go to the shadow app as well as into the result array, so any later check of
        // granted permissions also sees them.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(0, asked, new int[] {0, 0, 0, 0});
        // After full approval a toast appears and an alarm is scheduled whose pending intent
        // starts PermissionCheck again, restarting the launch flow.
        assertEquals("저장중입니다. 잠시만 기다려주세요.", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(PermissionCheck.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
