/*
 * Each test delivers a push through TestSupport.popup, which taps the notification and builds
 * whatever activity the tap starts, then reads the popup's views and the intent its button starts.
 * Shows how each popup type turns JSON fields into text: weights, on/off states, thresholds, price
 * changes with their colour, and vehicle and visitor entries. The injection test also starts a
 * FarmServer, because that popup's answer is logged there; the last test builds the HTML screen
 * directly from a Base64 message extra.
 */
package kr.co.telrotor.smlf;

import static kr.co.telrotor.smlf.TestSupport.click;
import static kr.co.telrotor.smlf.TestSupport.popup;
import static kr.co.telrotor.smlf.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FarmServer;

/** Each popup shows its payload, and its OK goes where it should. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * Farm F01's main dashboard, the page that several popups' OK opens through MainActivity's URL
     * extra.
     */
    private static final String DASH = ServerInfo.URL_DASH_MAIN + "?sFarmCode=F01";

    /**
     * The URL the popup's WebView loaded last, read from its shadow.
     */
    private static String webUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    @Test
    public void urlPopupShowsThePageWhoseTelOpensTheDialer() throws Exception {
        Activity activity = popup("URL_POPUP", "{\"sUrl\":\"" + ServerInfo.URL_DASH_TEMP + "\"}");
        assertEquals(ServerInfo.URL_DASH_TEMP, webUrl(activity));
        // The page's JavaScript bridge named smlf is fetched from the shadow and its tel method
        // invoked by reflection, as a script in the page would; it must start the dialer with a
        // tel: URI rather than place a call.
        Object smlf = shadowOf((WebView) activity.findViewById(R.id.WebView)).getJavascriptInterface("smlf");
        smlf.getClass().getMethod("tel", String.class).invoke(smlf, "0311234567");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0311234567", dial.getDataString());
    }

    @Test
    public void textPopupShowsHtmlWithLinks() throws Exception {
        Activity activity = popup("TEXT_POPUP", "<b>사료</b> <a href=\"" + ServerInfo.URL_DASH_FEED + "\">주문</a>");
        TextView tvText = activity.findViewById(R.id.tvText);
        // Tags are rendered rather than shown; the link survives as a URLSpan, and
        // LinkMovementMethod makes it clickable.
        assertEquals("사료 주문", tvText.getText().toString());
        URLSpan[] links = ((Spanned) tvText.getText()).getSpans(0, tvText.length(), URLSpan.class);
        assertEquals(ServerInfo.URL_DASH_FEED, links[0].getURL());
        assertTrue(tvText.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void feedLevelPopupsShowWeightInTonnesAndFeedlMinOkFollowsTheOrderType() throws Exception {
        // Fields shared by every feed case; each case appends its own fields inside the braces.
        String feed = "\"sFarmName\":\"A농장\",\"sFarmCode\":\"F01\",\"sSubName\":\"1동\",\"sNowWeight\":\"12345\"";
        Activity phone = popup("FEEDL_MIN2_POPUP", "{" + feed + ",\"sOrderType\":\"phone\",\"sFeedPhone\":\"0311234567\"}");
        assertEquals("알림(A농장)", text(phone, R.id.tvTitle));
        // sNowWeight is divided by 1000 and shown to one decimal: 12345 gives 12.3t, followed by
        // the sub name.
        assertEquals("(12.3t - 1동)", text(phone, R.id.tvText));
        // sOrderType decides OK: phone labels it for a call and dials sFeedPhone, app opens the
        // feed order page, auto opens the feed-level dashboard, both pages with the farm code
        // appended.
        assertEquals("전화주문", text(phone, R.id.tvOk));
        assertEquals("tel:0311234567", click(phone, R.id.tvOk).getDataString());

        Activity app = popup("FEEDL_MIN2_POPUP", "{" + feed + ",\"sOrderType\":\"app\"}");
        assertEquals("주문하기", text(app, R.id.tvOk));
        assertEquals(ServerInfo.URL_PRODUCT_FEEDORDER + "?sFarmCode=F01", click(app, R.id.tvOk).getStringExtra("URL"));
        Activity auto = popup("FEEDL_MIN2_POPUP", "{" + feed + ",\"sOrderType\":\"auto\"}");
        assertEquals(ServerInfo.URL_DASH_FEEDL + "?sFarmCode=F01", click(auto, R.id.tvOk).getStringExtra("URL"));

        // FEEDL_CHECK2 uses the same weight format plus a suffix, FEED_MIN2 the plain format, and
        // both MAX2 types show only the sub name.
        assertEquals("(12.3t 미만 - 1동)", text(popup("FEEDL_CHECK2_POPUP", "{" + feed + "}"), R.id.tvText));
        assertEquals("(12.3t - 1동)", text(popup("FEED_MIN2_POPUP", "{" + feed + "}"), R.id.tvText));
        assertEquals("(1동)", text(popup("FEEDL_MAX2_POPUP", "{" + feed + "}"), R.id.tvText));
        Activity max = popup("FEED_MAX2_POPUP", "{" + feed + "}");
        assertEquals("(1동)", text(max, R.id.tvText));
        assertEquals(DASH, click(max, R.id.tvOk).getStringExtra("URL"));
    }

    @Test
    public void equipmentPopupsShowOnOffFacilityAndTime() throws Exception {
        String at = "\"sFarmName\":\"A농장\",\"sFarmCode\":\"F01\",\"sSubName\":\"1동\",\"sDateTime\":\"143005\"";
        // sStatus 1 shows the device as on and 0 as off; sDateTime in HHmmss is cut to HH:mm, so
        // 143005 gives 14:30, shown after the sub name.
        Activity ventil = popup("VENTIL_CHECK2_POPUP", "{" + at + ",\"sStatus\":\"1\"}");
        assertEquals("환풍기 켜짐", text(ventil, R.id.tvMid));
        assertEquals("1동  (14:30)", text(ventil, R.id.tvText));
        assertEquals(DASH, click(ventil, R.id.tvOk).getStringExtra("URL"));
        // FOG and METERA types share this layout and differ only in the device name and the state.
        assertEquals("안개분 꺼짐", text(popup("FOG_CHECK2_POPUP", "{" + at + ",\"sStatus\":\"0\"}"), R.id.tvMid));
        assertEquals("음용수 켜짐", text(popup("METERA_CHECK2_POPUP", "{" + at + ",\"sStatus\":\"1\"}"), R.id.tvMid));
    }

    @Test
    public void climatePopupsShowTemperatureOrValueAgainstThreshold() throws Exception {
        // Here sDateTime has four digits, and 1430 still shows as 14:30.
        String at = "\"sFarmName\":\"A농장\",\"sFarmCode\":\"F01\",\"sSubName\":\"1동\",\"sDateTime\":\"1430\"";
        Activity temp = popup("TEMP_CHECK2_POPUP", "{" + at + ",\"sTemp\":\"31.5\"}");
        assertEquals("1동 : 31.5℃ (14:30)", text(temp, R.id.tvText));
        assertEquals(DASH, click(temp, R.id.tvOk).getStringExtra("URL"));

        // For ENVIRON_CHECK2_POPUP, sStatus names the sensor and picks which field pair is read:
        // s<Name>Data is the reading and s<Name>Sensor the threshold, each with its unit, so TEMP
        // with 9 and 5 gives 9℃ against 5℃.
        String[][] cases = {{"TEMP", "Temp", "온도 : 9℃(기준5℃)"}, {"HUMT", "Humt", "습도 : 9%(기준5%)"},
                {"CO2", "CO2", "CO2 : 9ppm(기준5ppm)"}, {"NH3", "NH3", "NH3 : 9ppm(기준5ppm)"},
                {"H2S", "H2S", "H2S : 9ppm(기준5ppm)"}};
        for (String[] c : cases) {
            Activity environ = popup("ENVIRON_CHECK2_POPUP", "{" + at + ",\"sStatus\":\"" + c[0]
                    + "\",\"s" + c[1] + "Data\":\"9\",\"s" + c[1] + "Sensor\":\"5\"}");
            assertEquals(c[2], text(environ, R.id.tvText));
        }
        // With no sStatus, the middle line falls back to the sub name and time.
        assertEquals("1동 감지(14:30)", text(popup("ENVIRON_CHECK2_POPUP", "{" + at + "}"), R.id.tvMid));
    }

    @Test
    public void injectionPopupShowsThePageAndLogsTheAnswer() throws Exception {
        // The answer goes to a live FarmServer, so it is stopped in finally even when an assertion
        // fails, freeing the port for later tests.
        FarmServer server = TestSupport.startServer();
        try {
            Activity activity = popup("INJECTL_CHECK2_POPUP",
                    "{\"sPushSeq\":\"5\",\"sUrl\":\"" + ServerInfo.URL_DASH_INJECTL + "\"}");
            assertEquals(ServerInfo.URL_DASH_INJECTL, webUrl(activity));
            // OK starts no activity; instead the server must log push 5 with INJECT_CHECK_POPUP
            // OK, and only then is the popup checked as finishing.
            assertNull(click(activity, R.id.btnOk));
            TestSupport.awaitLog(server, "5", "INJECT_CHECK_POPUP OK");
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void priceShowsTheDifferenceRedUpBlueDownBlackSame() throws Exception {
        // The JSON is left open at sNowPrice, so each case appends its own current price and
        // closes it.
        String price = "{\"sLocal\":\"경기\",\"sStock\":\"돼지\",\"sFarmCode\":\"F01\",\"sNowStock\":\"n\",\"sBeforeStock\":\"b\",\"sBeforePrice\":\"4000\",\"sNowPrice\":\"";
        Activity up = popup("PRICE_DAILY2_POPUP", price + "4200\"}");
        assertEquals("경기 시세 - (돼지)", text(up, R.id.topText));
        assertEquals("금일 가격 : 4,200원(n)", text(up, R.id.midText));
        TextView noti = up.findViewById(R.id.notiText);
        // The change is now minus before: 4200 − 4000 = 200 up, and 200 / 4000 = 5.0%, in red,
        // with thousands separators on the prices.
        assertEquals("▲200원(5.0%) 4,000원(b)", noti.getText().toString());
        assertEquals(Color.RED, noti.getCurrentTextColor());
        assertEquals(ServerInfo.URL_DASH_PRICE + "?sFarmCode=F01", click(up, R.id.btnOk).getStringExtra("URL"));

        noti = popup("PRICE_DAILY2_POPUP", price + "3800\"}").findViewById(R.id.notiText);
        // 3800 gives ▼200 with a signed -5.0%, in blue.
        assertEquals("▼200원(-5.0%) 4,000원(b)", noti.getText().toString());
        assertEquals(Color.BLUE, noti.getCurrentTextColor());
        noti = popup("PRICE_DAILY2_POPUP", price + "4000\"}").findViewById(R.id.notiText);
        // An equal price shows 0 with a dash for the percent, in black.
        assertEquals(" 0원(-) 4,000원(b)", noti.getText().toString());
        assertEquals(Color.BLACK, noti.getCurrentTextColor());
    }

    @Test
    public void vehicleAndVisitorPopupsShowWhoWhatAndWhen() throws Exception {
        String at = "\"sFarmName\":\"A농장\",\"sFarmCode\":\"F01\",\"sDateTime\":\"0915\"";
        // With a named user and sVehicleData, the name and vehicle number fill the middle line and
        // the time follows the entry text.
        Activity entry = popup("VEHICLE_CHECK2_POPUP", "{" + at + ",\"sUserName\":\"김기사\",\"sVehicleData\":\"12가3456\"}");
        assertEquals("김기사(12가3456)", text(entry, R.id.tvMid));
        assertEquals("차량 입차(09:15)", text(entry, R.id.tvText));
        assertEquals(DASH, click(entry, R.id.tvOk).getStringExtra("URL"));
        // The name 미등록 without sVehicleData gives a different status line with the same time.
        Activity waiting = popup("VEHICLE_CHECK2_POPUP", "{" + at + ",\"sUserName\":\"미등록\"}");
        assertEquals("차량 대기(09:15)", text(waiting, R.id.tvText));

        // VEHICLE_WAIT_POPUP has its own layout, showing sCarNum and sTime exactly as given under
        // the farm name.
        Activity wait = popup("VEHICLE_WAIT_POPUP", "{" + at + ",\"sCarNum\":\"12가3456\",\"sTime\":\"09:15\"}");
        assertEquals("차량통제알림(A농장)", text(wait, R.id.topText));
        assertEquals("12가3456", text(wait, R.id.carNumText));
        assertEquals("09:15", text(wait, R.id.timeText));

        // A visitor shows as walking, with sPurposeData followed by the time.
        Activity visitor = popup("QR_CHECK_POPUP", "{" + at + ",\"sUserName\":\"방문자\",\"sPurposeData\":\"점검\"}");
        assertEquals("방문자(도보)", text(visitor, R.id.tvMid));
        assertEquals("점검(09:15)", text(visitor, R.id.tvText));
    }

    @Test
    public void htmlMessageScreenShowsTheDecodedHtml() {
        // PushHtmlActivity_back is built directly from a message extra holding Base64 HTML; the
        // text is trimmed because rendering a paragraph adds trailing newlines.
        Intent intent = new Intent(TestSupport.app(), PushHtmlActivity_back.class).putExtra("message",
                Base64.encodeToString("<p>출하 <b>완료</b></p>".getBytes(), Base64.DEFAULT));
        Activity ok = Robolectric.buildActivity(PushHtmlActivity_back.class, intent).setup().get();
        assertEquals("출하 완료", text(ok, R.id.notiText).trim());
        assertEquals(MainActivity.class.getName(), click(ok, R.id.btnOk).getComponent().getClassName());
        assertTrue(ok.isFinishing());
        // OK opens MainActivity and finishes, so a second activity is built to check that Cancel
        // only finishes.
        Activity cancel = Robolectric.buildActivity(PushHtmlActivity_back.class, intent).setup().get();
        assertNull(click(cancel, R.id.btnCancel));
        assertTrue(cancel.isFinishing());
    }
}
