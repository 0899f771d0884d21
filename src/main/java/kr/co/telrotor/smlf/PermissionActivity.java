package kr.co.telrotor.smlf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * This Activity makes use of a PermissionsChecker to make it easy to check whether a permission has been granted
 * (typically at first run), and will request missing permissions otherwise.
 */
public class PermissionActivity extends AppCompatActivity {

    private PermissionsChecker checker; // Helper object that checks permissions and wraps some logic around it

    private Context context;
    private static final int PERMISSION_REQUEST_CODE = 0; // Arbitrary value

    private static final String EXTRA_PERMISSIONS = "com.stylingandroid.permissions.EXTRA_PERMISSIONS";

    private static final String PACKAGE_URL_SCHEME = "package:"; // Required for opening settings screen for the app.

    public static final int PERMISSIONS_GRANTED = 0;    // Result code: permissions were granted
    public static final int PERMISSIONS_DENIED = 1;     // Result code: permissions were denied

    /**
     * Set false after a denial so the onResume that follows the system permission dialog does not
     * ask again at once. The next resume, for example on returning from the settings screen,
     * checks again.
     */
    private boolean requiresCheck; // Used to track whether the Activity is resuming from the MissingPermissionsDialog or not.

    /**
     * The only supported way to start this activity. onCreate throws if the permissions extra is
     * missing.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("bkchoi", "PermissionActivity onCreate");
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("This Activity needs to be launched using the static startActivityForResult() method.");
        }

        setContentView(R.layout.activity_permission_check);

        checker = new PermissionsChecker(this);

        requiresCheck = true;
        Log.d("bkchoi", "PermissionActivity onCreate2");

        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("bkchoi", "PermissionActivity onResume");
        if (requiresCheck) {
            Log.d("bkchoi", "PermissionActivity onResume requiresCheck true");
            String[] permissions = getPermissions();
            // True if any single permission is missing. The whole array is then requested,
            // including permissions already held.
            if (checker.lacksPermissions(permissions)) {
                Log.d("bkchoi", "PermissionActivity onResume checker.lacksPermissions(permissions) true");
                requestPermissions(permissions); // Request permission. (See onRequestPermissionsResult() for the user's response).
            } else { // Permission has already been granted (e.g. on older devices or by a previous user choice)
                Log.d("bkchoi", "PermissionActivity onResume checker.lacksPermissions(permissions) false");
                allPermissionsGranted();
            }
        } else {
            Log.d("bkchoi", "PermissionActivity onResume requiresCheck false");
            requiresCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Does not finish this activity. It schedules PermissionCheck to start about 1 s later on the
     * wall clock, without waking the device. FLAG_CANCEL_CURRENT replaces any launch already
     * scheduled under request code 123451, so repeated grants leave only one.
     */
    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);

        Toast.makeText(context, "저장중입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
        Intent mStartActivity = new Intent(context, PermissionCheck.class);
        int mPendingIntentId = 123451;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The flow restarts only when every result is granted. Any denial shows the dialog
        // instead.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            // The onResume that follows this result skips its check, so the grant runs once.
            requiresCheck = false;
            allPermissionsGranted();
        } else {
            requiresCheck = false;
            showMissingPermissionDialog();
        }
    }


    /**
     * An empty grantResults array, from an interrupted request, counts as not granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);

        // Quit reports denial to the caller and closes the screen. Settings leaves the screen
        // open, so onResume re-checks on return.
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(PERMISSIONS_DENIED);
                finish();
            }
        });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens this app's details page in system
        // settings.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }
}
