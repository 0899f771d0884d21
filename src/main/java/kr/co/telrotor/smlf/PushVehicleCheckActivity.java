/*
 * Shows a popup for a vehicle event with the farm name, the user and vehicle data, and a status
 * line whose text depends on whether sUserName is one fixed marker value. OK opens the farm
 * dashboard in MainActivity and ends the popup, while the cancel icon only ends it.
 */
package kr.co.telrotor.smlf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushVehicleCheckActivity extends PushActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_vehicle_check_2);


        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvMid = (TextView) findViewById(R.id.tvMid);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        TextView btnOk = (TextView) findViewById(R.id.tvOk);
        ImageView ivCancel = (ImageView) findViewById(R.id.ivCancel);

        btnOk.setOnClickListener(this.onClickListener);
        ivCancel.setOnClickListener(this.onClickListener);

        tvTitle.setText("알림" + "(" + sFarmName + ")");
        // sVehicleData is used as received here, with no default for an empty value, so an empty
        // value shows as ().
        tvMid.setText(sUserName + "("+sVehicleData+")");

        // Only an exact match of sUserName with the fixed marker string selects the waiting text,
        // and every other name selects the entry text. sUserName must not be null.
        if (sUserName.equals("미등록")) {
            // For example, the marker name with sDateTime "T" gives the waiting text followed by
            // (T).
            tvText.setText("차량 대기" + "(" + sDateTime + ")");
        } else {
            tvText.setText("차량 입차" + "(" + sDateTime + ")");
        }

        btnOk.setText("상세보기");

    }

    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent go_intent;

            switch (v.getId()) {
                case R.id.tvOk:
                    go_intent = new Intent(PushVehicleCheckActivity.this, MainActivity.class);
                    // The farm code is appended as a query parameter, e.g. URL_DASH_MAIN +
                    // "?sFarmCode=A12".
                    go_intent.putExtra("URL",URL_DASH_MAIN+"?sFarmCode="+sFarmCode);
                    startActivity(go_intent);
                    // The dashboard is started before the popup ends with the OK tag.
                    end_popup("VEHICLE_CHECK_POPUP OK");
                    break;

                case R.id.ivCancel:
                    end_popup("VEHICLE_CHECK_POPUP CANCEL");
                    break;
            }
        }
    };

}
