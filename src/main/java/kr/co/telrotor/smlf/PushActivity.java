/*
 * Base activity for push-notification popups. It reads the notification id, title, body and a
 * Base64-encoded content extra from the launching intent, decodes the content, and fills its
 * string fields from either a short "name#weight" text or a JSON object. It then turns the weight,
 * time and price values into display text. Subclasses call this onCreate first and build their
 * views from the filled fields; when the user answers, they call end_popup, which removes the
 * notification, reports the choice to the popup-log URL on a background thread and closes the
 * activity. Parsing errors are swallowed, so a field that could not be read keeps its default or
 * its unconverted text.
 */
package kr.co.telrotor.smlf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The URL_* constants used unqualified here and in the subclasses come from the implemented
 * ServerInfo interface.
 */
public class PushActivity extends Activity implements ServerInfo
{
    /**
     * Notification id taken from the intent; end_popup cancels the notification with this same id.
     */
    int nid = 0;
    String title = "";
    String body = "";
    String content = "";
    
    String sFarmName = ""; //축사이름
    String sFarmCode = ""; //축사코드(추가)
    String sSubName = ""; //공급시설이름
    String sSubSeq = ""; //공급시설seq
    String sNowWeight = ""; //현재사료량
    String sMaxWeight = ""; //최대폭
    /**
     * Starts as "none", but a JSON payload without this key resets it to the empty string through
     * optString's default.
     */
    String sOrderType = "none"; //주문방법(전화)(자동)(앱)
    String sFeedPhone = ""; //공급업체전화번호
    String sPushSeq = ""; //푸시번호
    String sStatus = ""; //상태(온도,습도,가스,이산화탄소)
    String sDateTime = ""; //값수신시간
    String sUrl = ""; //링크(새창으로 열어줄)
    String sTemp = ""; //온도
    String sNowPrice = ""; //현재단가
    String sBeforePrice = "";//전일단가
    String sLocal = "";//지역
    String sStock = ""; //계절
    String sNowStock = ""; //현재환율
    String sBeforeStock = ""; //전일환율
    /**
     * Signed difference, current minus previous; sDiffPrice drops the sign, so the direction can
     * only be read from this int.
     */
    int nDiffPrice = 0; //차이단가
    String sDiffPrice = ""; //차이단가
    String sDiffPer = ""; //차이가격(%)
    String sCarNum = ""; //차량번호
    String sCarName = ""; //차종
    String sTime = ""; //시간
    String sUserName = ""; //사용자명
    String sCameraId = ""; //카메라번호
    String sVehicleData = ""; //수집데이터
    
    String sTempSensor = ""; //온도센서값
    String sHumtSensor = ""; //습도센서값
    String sCO2Sensor = ""; //CO2센서값
    String sNH3Sensor = ""; //NH3센서값
    String sH2SSensor = ""; //H2S센서값
    
    String sTempData = ""; //온도계측값
    String sHumtData = ""; //습도계측값
    String sCO2Data = ""; //CO2계측값
    String sNH3Data = ""; //NH3계측값
    String sH2SData = ""; //H2S계측값
    
    String sStockCode = ""; //주식코드(045520)
    String sPurposeData = ""; //주식 매수매도값 저장(매도)
    
    String sCheckFlag = "";   //생과 현장등록 인증(체크경우 사용함 → N)
    String sAgreeFlag = "";   //생과 현장등록 동의(체크경우 사용함 → N)
    
    String sEtcData = "";   //여분의 데이터(그룹이름 등)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Lets the popup show over the lock screen and wake the display when a push arrives while
        // the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The extras bundle is read outside the try block, so a launching intent without extras is
        // not caught here.
        nid = getIntent().getExtras().getInt("nid");
        title = getIntent().getExtras().getString("title");
        body = getIntent().getExtras().getString("body");
        content = getIntent().getExtras().getString("content");
        try {
            // Invalid Base64 throws IllegalArgumentException, which the outer catch swallows and
            // so leaves every field at its default; the bytes are decoded with the platform
            // default charset.
            content = new String(Base64.decode(content, Base64.DEFAULT));
            Log.d("push contents", content);

            // A short "name#weight" payload, e.g. "FarmA#12345", is taken as-is; a JSON payload,
            // which starts with "{", is parsed below even when a value holds a '#'. The return only
            // leaves this method, so a subclass's onCreate still builds its view. JSON parsing and
            // the tonne formatting below are skipped.
            if(content.contains("#") && !content.startsWith("{")) {
                String[] sArray = content.split("#");
                // A trailing separator such as "FarmA#" splits into one element, so the name is
                // set and then reading index 1 throws, leaving sNowWeight empty. Three or more
                // parts fall through to the JSON parser, which rejects text that is not an object.
                if (sArray.length <= 2) {
                    sFarmName = sArray[0];
                    sNowWeight = sArray[1];
                    return;
                }
            }

            // optString turns each missing key into the empty string, so later code sees "" rather
            // than null for absent values.
            JSONObject json = new JSONObject(content);
            sFarmName = json.optString("sFarmName", "");
            sFarmCode = json.optString("sFarmCode", "");
            sSubName = json.optString("sSubName", "");
            sSubSeq = json.optString("sSubSeq", "");
            sNowWeight = json.optString("sNowWeight", "");
            sMaxWeight = json.optString("sMaxWeight", "");
            sOrderType = json.optString("sOrderType", "");
            sFeedPhone = json.optString("sFeedPhone", "");
            sPushSeq = json.optString("sPushSeq", "");
            sStatus = json.optString("sStatus", "");
            sDateTime = json.optString("sDateTime", "");
            sUrl = json.optString("sUrl", "");
            sTemp = json.optString("sTemp", "");
            sNowPrice = json.optString("sNowPrice", "");
            sBeforePrice = json.optString("sBeforePrice", "");
            sLocal = json.optString("sLocal", "");
            sStock = json.optString("sStock", "");
            sNowStock = json.optString("sNowStock", "");
            sBeforeStock = json.optString("sBeforeStock", "");

            sCarNum = json.optString("sCarNum", "");
            sCarName = json.optString("sCarName", "");

            sTime = json.optString("sTime", "");
            sUserName = json.optString("sUserName", "");
            sCameraId = json.optString("sCameraId", "");
            sVehicleData = json.optString("sVehicleData", "");

            sTempSensor = json.optString("sTempSensor", "");
            sHumtSensor = json.optString("sHumtSensor", "");
            sCO2Sensor = json.optString("sCO2Sensor", "");
            sNH3Sensor = json.optString("sNH3Sensor", "");
            sH2SSensor = json.optString("sH2SSensor", "");

            sTempData = json.optString("sTempData", "");
            sHumtData = json.optString("sHumtData", "");
            sCO2Data = json.optString("sCO2Data", "");
            sNH3Data = json.optString("sNH3Data", "");
            sH2SData = json.optString("sH2SData", "");

            sStockCode = json.optString("sStockCode", "");
            sPurposeData = json.optString("sPurposeData", "");

            sCheckFlag = json.optString("sCheckFlag", ""); //체크경우 사용함 → N
            sAgreeFlag = json.optString("sAgreeFlag", ""); //체크경우 사용함 → N

            sEtcData = json.optString("sEtcData", "");

            // Kilograms rounded to tenths of a tonne: 12345 gives "12.3t" and 12399 gives "12.4t".
            // A non-numeric value keeps its raw text.
            try {
                // 현재 사료량을 표시하면서 발생할 수 있는 오류들을 catch 구문으로 해결 하기 위한 구문
                sNowWeight = new StringBuilder().append(Math.round(Integer.parseInt(sNowWeight)/100.)/10.).append("t").toString();
            } catch(Exception e) {}

            // Takes the first four characters as hours and minutes, e.g. "143005" becomes "14:30";
            // a value shorter than four characters throws and keeps its raw text.
            try {
                //시간 앞 4자리를 HH:mm 형태로 표시
                sDateTime = sDateTime.substring(0, 2) + ":" + sDateTime.substring(2, 4);
            } catch (Exception e) {}

            //전일 대비 단가 차이와 차이율(소수 첫째 자리까지)
            nDiffPrice = Integer.parseInt(sNowPrice) - Integer.parseInt(sBeforePrice);
            // Percent change rounded to one decimal: current 1200 and previous 1000 give 200 *
            // 1000.0 / 1000 = 200, so sDiffPer is "20.0". A zero previous price does not throw,
            // because the division is floating point.
            double dPerPrice = Math.round(nDiffPrice * 1000.0 / Double.parseDouble(sBeforePrice));
            sDiffPer = Double.toString(dPerPrice / 10.0);
            // Both prices are parsed before they are reformatted, because formatting replaces each
            // string with a locale-grouped one such as "12,345" that Integer.parseInt could no
            // longer read.
            sNowPrice = NumberFormat.getInstance().format(Integer.parseInt(sNowPrice));
            sBeforePrice = NumberFormat.getInstance().format(Integer.parseInt(sBeforePrice));
            // Stores the magnitude only, e.g. -250 becomes "250".
            if (nDiffPrice < 0) {
                sDiffPrice = NumberFormat.getInstance().format(nDiffPrice * -1);
            } else {
                sDiffPrice = NumberFormat.getInstance().format(nDiffPrice);
            }

        } catch(Exception e) {}
    }


    /**
     * Runs on the UI thread from a subclass click handler; sCheckLog names the popup and the
     * button chosen.
     */
    void end_popup(String sCheckLog) {
        NotificationManager ntfMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ntfMgr.cancel(nid);

        // The log request runs on AsyncTask's background executor because Android forbids network
        // calls on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;

                try {

                    // This local sUrl hides the sUrl field, which holds the link from the payload.
                    String sUrl = URL_POPUP_LOG;
                    // Both values are URL-encoded; sPushSeq is never null because it is either the
                    // initial "" or an optString result.
                    sUrl += "?sPushSeq=" + URLEncoder.encode(sPushSeq, "UTF-8") + "&sCheckLog=" + URLEncoder.encode(sCheckLog, "UTF-8");
                    URL url = new URL(sUrl);
                    conn = (HttpsURLConnection) url.openConnection();

                    // Reading the response code is what actually sends the GET request.
                    int responseCode = conn.getResponseCode();

                    // The body is never read; the reader is opened only on status 200 and then
                    // closed at once.
                    if (responseCode == 200) {
                        inputStream = conn.getInputStream();
                        inputStreamReader = new InputStreamReader(inputStream);
                        bufferedReader = new BufferedReader(inputStreamReader);
                    }

                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }

                } catch(Exception e) {} finally {
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch(Exception ee) {}
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch(Exception ee) {}
                    }
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch(Exception ee) {}
                    }
                }
            }
        });


        // Called straight after scheduling the request, so the popup closes without waiting for
        // the log call to finish.
        finish();
    }
}
