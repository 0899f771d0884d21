/*
 * Gates app start. On first launch it shows a non-cancelable consent dialog with a checkbox and
 * stores the consent time in the private "pref" preferences under sAgreeTime; later launches find
 * that key and skip the dialog. It then checks runtime permissions. If any listed permission is
 * still denied, it hands the list to PermissionActivity; otherwise it opens VersionCheck. In both
 * cases this activity finishes right after handing off.
 */
package kr.co.telrotor.smlf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PermissionCheck extends AppCompatActivity {
    int REQUEST_CODE = 0;
    PermissionsChecker checker;
    /**
     * INTERNET is a normal permission granted at install, so it does not cause the check to fail.
     */
    final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_NUMBERS,
    };

    private SharedPreferences pref;

    /**
     * bAgree mirrors the checkbox and is read only when the positive button is pressed. show_alert
     * resets it to false each time it rebuilds the dialog.
     */
    boolean bAgree = false;
    AlertDialog.Builder oConfirm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_check2);

        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        if(pref.getString("sAgreeTime", null) == null) {
            show_alert();
        } else {
            start_app();
        }


    }

    private void show_alert () {
        bAgree = false;
        View oLayout = View.inflate(this, R.layout.checkbox, null);
        CheckBox oCheck = (CheckBox)oLayout.findViewById(R.id.checkbox);

        oCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bIsCheck) {
                bAgree = bIsCheck;
            }
        });

        oConfirm = new AlertDialog.Builder(this);
        oConfirm.setView(oLayout);
        oConfirm.setTitle("INPRO - 우리농장 이용을 위해 아래 접근 권한 허용이 필요합니다.");
        oConfirm.setMessage("필수권한\n 사용자 정보(전화번호) 수집\n : 사용자 인증을 위해 전화번호를 수집하여 서버에 저장합니다.");
        oConfirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog closes on any button press, so an unchecked box rebuilds and reshows
                // it with a freshly inflated checkbox instead of letting the user through.
                if(!bAgree) {
                    Toast.makeText(PermissionCheck.this, "'동의' 체크를 해주세요.",
                            Toast.LENGTH_SHORT).show();

                    show_alert();
                    return;
                }

                long time = System.currentTimeMillis();


                Date oDate = new Date(time);


                // "HH" is the 0–23 hour, so 13:05:00 is stored as 13:05:00.
                SimpleDateFormat oFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sTime = oFormatter.format(oDate);

                Toast.makeText(PermissionCheck.this, sTime + " 동의", Toast.LENGTH_SHORT).show();

                SharedPreferences.Editor oEditor = pref.edit();
                // apply writes in the background; start_app does not read sAgreeTime, so it can
                // run straight after.
                oEditor.putString("sAgreeTime", sTime);
                oEditor.apply();

                start_app();
            }
        });
        oConfirm.setNegativeButton("종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so declining leaves the app.
                finishAffinity();
                finish();
            }
        });
        // A non-cancelable dialog cannot be skipped with the back button or a touch outside it.
        oConfirm.setCancelable(false);
        oConfirm.create().show();
    }

    private void start_app() {
        checker = new PermissionsChecker(this);
        if (checker.lacksPermissions(PERMISSIONS)) { //이전에 허용받지 못한 권한이 있으면 Activity 시작
            startPermissionsActivity();
        } else {
            // 권한 체크를 통과한 이후 버전 체크 함
            startActivity(new Intent(this, VersionCheck.class));
            finish();
        }
    }

    /**
     * This activity finishes right after launching PermissionActivity. When all permissions are
     * granted, PermissionActivity sets an alarm that reopens PermissionCheck about 1 s later; that
     * run passes the check and continues to VersionCheck.
     */
    private void startPermissionsActivity() {
        PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
        finish();
    }
}
