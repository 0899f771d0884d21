/*
 * Startup screen: on first launch it asks for consent and records the time in the "pref"
 * preferences, then starts the app. Starting runs on a worker thread, which posts the push token
 * and phone number, downloads the version reply and passes it to the main-thread handler. The
 * handler parses the reply with xmlLibrary and opens MainActivity. Consent must be recorded or
 * already present before start_app runs, and the two xmlLibrary count calls must come before
 * xmldata.
 */
package kr.co.telrotor.smlf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.firebase.iid.FirebaseInstanceId;

import kr.co.telrotor.util.xmlLibrary;

/**
 * Implements ServerInfo only to use its URL constants without qualification.
 */
public class VersionCheck extends AppCompatActivity implements ServerInfo {
    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread, so handleMessage may show Toasts and dialogs and start activities.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String sVer = "";
            try {
                // Compared with the reply's version; if the package lookup fails, sVer stays ""
                // and cannot match a trimmed non-empty version.
                sVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String sVerNum = "";
            final Bundle bundle = msg.getData();
            String sRst = bundle.getString("sRst");

            try {
                Toast.makeText(VersionCheck.this, "조회중", Toast.LENGTH_SHORT).show();

                xmlLibrary rsxml = new xmlLibrary();
                // These two calls set xmlLibrary's static row and column counts, which xmldata
                // reads to size its array, so they must come first and in this order.
                rsxml.rowlength(sRst,"result");
                rsxml.collength(sRst,"result");
                String[][] xmlData = rsxml.xmldata(sRst,"result");

                try{
                    // With no "result" rows or no columns, this throws, and the version falls
                    // back to "1.0".
                    sVerNum = xmlData[0][0].trim();
                }catch (Exception e){
                    // An empty or unparsable reply also lands here: the array is then empty or
                    // holds only nulls, so indexing or trim throws.
                    sVerNum = "1.0";
                }

                // Both outcomes open MainActivity and finish this screen, so a version mismatch
                // does not hold up startup.
                if(sVerNum.equals(sVer)){
                    Intent i = new Intent(VersionCheck.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }else{
                    Intent i = new Intent(VersionCheck.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }catch (Exception e) {
                // xmlLibrary catches its own parse errors, so this dialog shows only errors from
                // the Toast or the activity switch; its Yes button just closes it.
                new AlertDialog.Builder(VersionCheck.this).setTitle("우리농장")
                        .setMessage(e.getMessage()).setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                            }
                        }).show();
            }
        }
    };


    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_check);

        // 해당 이름을 가진 SharedPreferences 가져옴
        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Only whether the value is present matters; null means consent was never given.
        String sAgreeTime = pref.getString("sAgreeTime", null);

        if(sAgreeTime == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("INPRO - 우리농장 이용을 위해 아래 접근 권한 허용이 필요합니다.");
            builder.setMessage("필수권한\n 사용자 정보(연락처) 수집\n : 사용자 인증을 위해 연락처 정보를 수집하여 서버에 저장합니다.");
            builder.setPositiveButton("동의",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "HH" is the 24-hour field, so 14:05:09 is stored as 14:05:09.
                    long now = System.currentTimeMillis();

                    // 현재시간을 Date 타입으로 변환
                    Date date = new Date(now);

                    // 날짜, 시간을 가져오고 싶은 형태 선언
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // 현재 시간 저장
                    String sAgreeTime = sdfNow.format(date);

                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("sAgreeTime", sAgreeTime);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so start_app below does not wait for the write.
                    editor.apply();
                    Toast.makeText(VersionCheck.this,sAgreeTime+" 동의",Toast.LENGTH_SHORT).show();

                    start_app(); // 실행
                }
            });

            // On API 16 and later, finishAffinity closes every activity in this task; finish also
            // covers older devices.
            builder.setNegativeButton("종료",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    }

                    finish();
                }
            });
            // Not cancelable, so Back or a tap outside cannot dismiss it; the app continues only
            // through one of the two buttons.
            builder.setCancelable(false).create().show();
        } else {
            start_app();    // 실행
        }
    }

    /**
     * Off the main thread: sends the push token, reads the current app version and hands the
     * reply to handler as "sRst" ("" when the server gave none). handler opens MainActivity and
     * finishes this activity, so that Back from MainActivity does not return here.
     */
    public void start_app(){
        // The network calls run here because Android throws NetworkOnMainThreadException for
        // network access on the main thread.
        new Thread() {
            @Override
            public void run() {
                // Runs before the version fetch; its network errors are caught and logged inside
                // it, so a failed registration still lets the version check go on.
                sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());

                String sRst = "";
                // try-with-resources closes the stream; on IOException sRst stays "" and the
                // handler falls back to version "1.0".
                try (InputStream is = new URL(URL_APP_VER).openStream()) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    writeFile(is, os);
                    // Decoded as EUC-KR, the same charset xmlLibrary encodes back to before it
                    // parses.
                    sRst = os.toString("EUC-KR");
                } catch (IOException e) {
                    Log.d("ERROR", e.toString());
                }

                Bundle bundle = new Bundle();
                bundle.putString("sRst", sRst);
                Message msg = handler.obtainMessage();
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Copies one byte at a time until read returns -1, then flushes; it closes neither stream, so
     * the caller still owns both.
     */
    public void writeFile(InputStream is,OutputStream os) throws IOException {
        int i;
        while(true){
            i = is.read();
            if(i!=-1){
                os.write(i);
            }else{
                break;
            }
        }
        os.flush();
    }

    private void showMsg(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    private void sendRegistrationToServer(String sPushToken) {
        String sServerUrl       = URL_PUSH_TOKEN;

        StringBuffer sbParams   = new StringBuffer();
        String sUserCell        = "";

        // 전화번호 조회용 TelephonyManager
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Returns without posting only when all three permissions are denied; any one granted
        // permission lets the number be read.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        sUserCell = tMgr.getLine1Number();

        // Only on API 23 is the number read a second time, through a fresh TelephonyManager.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.M){
            checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                sUserCell = telephonyMgr.getLine1Number();
            }
            else{
                sUserCell = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            }
        }

        try {

            // A device that reports no number gets "" here, before the substring below.
            if(sUserCell == null) sUserCell = "";
            // 전송
            URL url = new URL(sServerUrl);
            HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();

            urlCon.setDefaultUseCaches(false);
            urlCon.setDoInput(true);
            urlCon.setDoOutput(true);
            urlCon.setRequestMethod("POST");
            urlCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            sUserCell = sUserCell.replace("\\", "");

            // Keeps the last eight characters behind "010": "+821012345678" becomes "01012345678".
            // With fewer than eight characters, substring throws and the catch below logs it, so
            // nothing is posted.
            sUserCell = "010" + sUserCell.substring(sUserCell.length() - 8, sUserCell.length());

            // The body reads sUserCell=01012345678&sPushToken=a# followed by the token, with the
            // form content type set above.
            sbParams.append("sUserCell").append("=").append(sUserCell).append("&");
            sbParams.append("sPushToken").append("=a#").append(sPushToken);

            // The form body is written as EUC-KR, the charset also used to read the reply.
            OutputStreamWriter os = new OutputStreamWriter(urlCon.getOutputStream(), "EUC-KR");
            PrintWriter out = new PrintWriter(os);
            out.write(sbParams.toString());
            out.flush();

            // 수신
            InputStreamReader isr = new InputStreamReader(urlCon.getInputStream(), "EUC-KR");
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String output;

            while ((output = reader.readLine()) != null) {
                builder.append(output + "\n");
            }

            out.close();
            reader.close();
            urlCon.disconnect();
        } catch (Exception e) {
            // Every failure here, from URL, I/O or substring, is only logged; nothing is retried.
            Log.d("ERROR", e.toString());
        }
    }
}
