/*
 * Popup for an environment-sensor alert at a farm. It relies on PushActivity.onCreate to decode
 * the push fields, then shows the facility, the detection time and one reading against its
 * threshold, chosen by the status code. Confirming opens the main dashboard for the farm;
 * confirming or cancelling both log the choice through end_popup, which closes the popup.
 */
package kr.co.telrotor.smlf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushEnvironCheckActivity extends PushActivity {
    /**
     * Each button click logs a fixed "TEMP_CHECK_POPUP" message with OK or CANCEL.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sCheckLog;
            int id = v.getId();
            Intent intent;
            switch (id) {
                case R.id.tvOk:
                    sCheckLog = "TEMP_CHECK_POPUP OK";
                    intent = new Intent(PushEnvironCheckActivity.this, MainActivity.class);
                    // Opens the main dashboard filtered by the farm code taken from the push
                    // payload.
                    intent.putExtra("URL", URL_DASH_MAIN + "?sFarmCode=" + sFarmCode);
                    startActivity(intent);
                    end_popup(sCheckLog);
                    break;

                case R.id.ivCancel:
                    sCheckLog = "TEMP_CHECK_POPUP CANCEL";
                    end_popup(sCheckLog);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it fills the fields read below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_environ_check_2);

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvMid = (TextView)findViewById(R.id.tvMid);
        TextView tvText = (TextView)findViewById(R.id.tvText);
        TextView tvOk = (TextView)findViewById(R.id.tvOk);
        ImageView ivCancel = (ImageView)findViewById(R.id.ivCancel);
        tvOk.setOnClickListener(onClickListener);
        ivCancel.setOnClickListener(onClickListener);

        tvTitle.setText("알림(" + sFarmName + ")");
        // sDateTime is already in "HH:mm" form if the payload held at least four characters.
        tvMid.setText(sSubName + " 감지(" + sDateTime + ")");
        // Only TEMP, HUMT, CO2, NH3 and H2S are matched; any other status leaves tvText as the
        // layout defines it.
        if("TEMP".equals(sStatus)) {
            tvText.setText("온도 : " + sTempData + "℃(기준" + sTempSensor + "℃)");
        } else if("HUMT".equals(sStatus)) {
            tvText.setText("습도 : " + sHumtData + "%(기준" + sHumtSensor + "%)");
        } else if("CO2".equals(sStatus)) {
            tvText.setText("CO2 : " + sCO2Data + "ppm(기준" + sCO2Sensor + "ppm)");
        } else if("NH3".equals(sStatus)) {
            tvText.setText("NH3 : " + sNH3Data + "ppm(기준" + sNH3Sensor + "ppm)");
        } else if("H2S".equals(sStatus)) {
            tvText.setText("H2S : " + sH2SData + "ppm(기준" + sH2SSensor + "ppm)");
        }

        tvOk.setText("상세보기");

    }
}
