/*
 * Shows a vehicle control popup with the farm name in the header, the car number and the time, all
 * taken from inherited notification fields. Neither button opens another screen: both only call
 * end_popup.
 */
package kr.co.telrotor.smlf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PushVehicleWaitActivity extends PushActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_vehicle_wait);

        TextView topText = (TextView)findViewById(R.id.topText);
        TextView carNumText = (TextView)findViewById(R.id.carNumText);
        TextView timeText = (TextView)findViewById(R.id.timeText);
        TextView okbtn = (TextView)findViewById(R.id.btnOk);
        TextView cancelbtn = (TextView)findViewById(R.id.btnCancel);

        okbtn.setOnClickListener(this.onClickListener);
        cancelbtn.setOnClickListener(this.onClickListener);

        // Only the header adds anything to the field. sCarNum and sTime are shown exactly as
        // received.
        topText.setText("차량통제알림" + "(" + sFarmName + ")");
        carNumText.setText(sCarNum);
        timeText.setText(sTime);

    }

    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOk:
                    // These tags are the same strings PushVehicleCheckActivity sends, so end_popup
                    // receives identical values from both popups. Unlike that screen, OK here
                    // opens no dashboard.
                    end_popup("VEHICLE_CHECK_POPUP OK");
                    break;
                case R.id.btnCancel:
                    end_popup("VEHICLE_CHECK_POPUP CANCEL");
                    break;
            }
        }
    };
}
