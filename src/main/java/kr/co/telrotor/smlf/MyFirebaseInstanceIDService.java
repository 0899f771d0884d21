/*
 * Reacts to Firebase instance ID token refreshes by posting the new token, with a normalized phone
 * number, to a server as a form-encoded body. onTokenRefresh loads the "pref" preferences first
 * and proceeds only when an "sAgreeTime" entry exists. sendRegistrationToServer gets the number
 * from get_phone_number, which checks a cached field, then the stored "sUserCell" preference, then
 * the telephony service, and finally hands the body to post_request. The number is cached in the
 * sUserCell field after its first lookup, so later calls on the same instance skip preferences and
 * telephony. post_request retries the whole POST once if the first attempt throws.
 */
package kr.co.telrotor.smlf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements  ServerInfo {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Set at the start of onTokenRefresh; get_pref and set_pref dereference it, so they only work
     * after that point.
     */
    private SharedPreferences pref;
    public Context context;
    /**
     * Caches the escaped number from get_phone_number; once non-null it is returned unchanged,
     * even when it is an empty string.
     */
    private String sUserCell = null;
    private String phoneNumber;

    @Override
    public void onTokenRefresh() {
        // Must run before sendRegistrationToServer, because get_phone_number reads the "sUserCell"
        // preference through this field.
        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        String sAgreeTime = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("sAgreeTime", null);
        // Without a stored "sAgreeTime" value the refreshed token is only logged and never sent.
        if(sAgreeTime != null){
            sendRegistrationToServer(refreshedToken);
        }
    }

    private void sendRegistrationToServer(String token) {
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String sPhoneNumber = get_phone_number();
        Log.d("dev_user", "sendRegistrationToServer: "+sPhoneNumber);
        // An empty result means neither the preference nor telephony gave a number, so
        // getLine1Number is tried directly; a SecurityException from missing phone-state
        // permission leaves the number null.
        if ("".equals(sPhoneNumber)) {
            try {
                sPhoneNumber = telManager.getLine1Number();
            } catch (SecurityException e) {
                sPhoneNumber = null;
            }
            int currentapiVersion = Build.VERSION.SDK_INT;
            // 권한 체크해야합니다.
            if (currentapiVersion == Build.VERSION_CODES.M) {
                checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);

                // 버전 별 분기
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sPhoneNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                } else {

                    sPhoneNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                }
                Log.d("dev_user", "sendRegistrationToServer: "+sPhoneNumber);
            }
        }
        Log.d("dev_user", "sendRegistrationToServer: "+sPhoneNumber);
        // Null here, for example after the SecurityException path, becomes "01000000000", which
        // the steps below leave unchanged.
        if(sPhoneNumber == null){
            sPhoneNumber = "01000000000";
        }
        Log.d("dev_user", "sendRegistrationToServer: "+sPhoneNumber);


        sPhoneNumber = sPhoneNumber.replace("\\","");
        int sPhoneNumberLength = sPhoneNumber.length();
        StringBuffer sSendBuffer = new StringBuffer();
        // Keeps at most the last eight characters and prefixes "010"; e.g. "01012345678" (length
        // 11) gives substring(3, 11) = "12345678" and so "01012345678" again, while "123" uses
        // start max(0, -5) = 0 and becomes "010123".
        sPhoneNumber = "010"+sPhoneNumber.substring(Math.max(0, sPhoneNumberLength-8),sPhoneNumberLength);
        // post_request sends this body as-is, so & and + in the number rely on the escaping done
        // in get_phone_number; the token gets a fixed "a#" prefix.
        sSendBuffer.append("sUserCell=").append(sPhoneNumber).append("&sPushToken=").append("a#"+token);
        post_request(URL_PUSH_TOKEN,sSendBuffer.toString());
    }

    private String get_pref(String key) {
        return pref.getString(key, null);
    }
    /**
     * Always returns true; apply writes the change asynchronously.
     */
    private boolean set_pref(String key,String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }
    /**
     * Returns the cached value, the "sUserCell" preference, or a telephony lookup, in that order,
     * and never returns null.
     */
    private String get_phone_number() {
        String sPhonNumber = "";
        if(sUserCell != null){
            return sUserCell;
        }
        sPhonNumber = get_pref("sUserCell");
        if(sPhonNumber == null){
            // Any exception here, from the permission request, the Activity cast or the telephony
            // calls, yields null and so an empty result.
            try
            {
                int currentapiVersion = Build.VERSION.SDK_INT;
                // 권한 체크해야합니다.
                if (currentapiVersion == Build.VERSION_CODES.M) {
                    checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);

                    // 버전 별 분기
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions((Activity)context, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 10000);

                    }
                }
                TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                sPhonNumber = tMgr.getLine1Number();
                // With no line number, the SIM serial number is used instead.
                if (sPhonNumber == null) {
                    sPhonNumber = tMgr.getSimSerialNumber();
                }
                if(sPhonNumber != null){
                    // Turns the +82 country code into a leading zero, e.g. "+821012345678" becomes
                    // "01012345678".
                    sPhonNumber = sPhonNumber.replace("+82","0");
                }
            }catch (Exception e)
            {
                sPhonNumber = null;
            }
        }
        if(sPhonNumber == null){
            sPhonNumber = "";
        }
        // Escapes & and + so the value can sit inside the form-encoded body; this escaped form is
        // what gets cached.
        sUserCell = sPhonNumber.replaceAll("&", "%26");
        sUserCell = sUserCell.replaceAll("[+]", "%2B");
        return sUserCell;
    }
    /**
     * Posts param as an EUC-KR encoded form body to homepage and returns the response lines, each
     * ending in "\n", or null when both attempts fail.
     */
    private String post_request(String homepage,String param) {
        Log.d("post_request",param);
        String sResponse = null;
        try
        {
            // 접속할 페이지 주소, URL 함수 사용시 예외처리 必
            URL url = new URL(homepage);
            Log.d("post_request",homepage);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            // 캐시 사용 여부 설정, 기본 값은 true
            con.setDefaultUseCaches(false);

            // Inputstream 사용 여부 설정, 기본 값은 true
            con.setDoInput(true);

            // Outputstream 사용 여부 설정, 기본 값은 false
            con.setDoOutput(true);

            // 메소드 설정, 기본 값은 GET
            con.setRequestMethod("POST");

            con.setRequestProperty("content-type", "application/x-www-form-urlencoded");


            // Writer 생성 및 OutputStreamWriter 통해서 파라미터값(송신 데이터) 전달
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "EUC-KR");
            // The body is written and its stream closed before getInputStream is called, which
            // sends the request and waits for the reply.
            PrintWriter writer = new PrintWriter(wr);
            writer.write(param);
            writer.flush();
            writer.close();
            wr.close();

            // Reader 생성 및 InputStreamReader 통해서 수신 데이터 얻음
            InputStreamReader temp = new InputStreamReader(con.getInputStream(), "EUC-KR");
            BufferedReader br = new BufferedReader(temp);

            // 수신 데이터 임시 저장소 인스턴스화
            StringBuilder sb = new StringBuilder();

            // 임시 문자열 변수
            String line = null;

            // 수신 데이터 track & save
            while ((line = br.readLine()) != null)
            {
                // readLine strips line terminators, so "\n" is added back after every line,
                // including the last.
                sb.append(line + "\n");
            }
            sResponse = sb.toString();
            Log.d("post_request","sResponse: "+sResponse);
            br.close();
            temp.close();
            con.disconnect();
        }
        catch (Exception e)
        {
            // Any failure of the first attempt, from URL parsing to reading the response, triggers
            // one identical retry on a new connection.
            Log.d("post_request","err: "+e.toString());
            try
            {
                // 접속할 페이지 주소, URL 함수 사용시 예외처리 必
                URL url = new URL(homepage);
                Log.d("post_request",homepage);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // 캐시 사용 여부 설정, 기본 값은 true
                con.setDefaultUseCaches(false);

                // Inputstream 사용 여부 설정, 기본 값은 true
                con.setDoInput(true);

                // Outputstream 사용 여부 설정, 기본 값은 false
                con.setDoOutput(true);

                // 메소드 설정, 기본 값은 GET
                con.setRequestMethod("POST");

                con.setRequestProperty("content-type", "application/x-www-form-urlencoded");


                // Writer 생성 및 OutputStreamWriter 통해서 파라미터값(송신 데이터) 전달
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "EUC-KR");
                PrintWriter writer = new PrintWriter(wr);
                writer.write(param);
                writer.flush();
                writer.close();
                wr.close();

                // Reader 생성 및 InputStreamReader 통해서 수신 데이터 얻음
                InputStreamReader temp = new InputStreamReader(con.getInputStream(), "EUC-KR");
                BufferedReader br = new BufferedReader(temp);

                // 수신 데이터 임시 저장소 인스턴스화
                StringBuilder sb = new StringBuilder();

                // 임시 문자열 변수
                String line = null;

                // 수신 데이터 track & save
                while ((line = br.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                sResponse = sb.toString();
                Log.d("post_request","sResponse: "+sResponse);
                br.close();
                temp.close();
                con.disconnect();
            }
            catch (Exception e2){
                // A second failure is only logged, so sResponse stays null for the return.
                Log.d("post_request","err2: "+e2.toString());
            }
        }
        return sResponse;
    }

}
