package kr.co.telrotor.smlf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on Robolectric's emulated phone, as a tap on its icon would, and prints the first
 * screen. Host only, not a test: run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(type, launch).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog title: " + ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText());
        System.out.println("Dialog message: " + ((TextView) dialog.findViewById(
                android.R.id.message)).getText());
        System.out.println("Checkbox: " + ((TextView) dialog.findViewById(R.id.checkbox)).getText());
    }
}
