/*
 * Shows a daily price popup: a header with the region and stock, today's price, and a change line
 * against the previous price. The change line's arrow and color come from nDiffPrice. OK opens the
 * price dashboard for the farm, and cancel only closes the popup.
 */
package kr.co.telrotor.smlf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PushPriceDailyActivity extends PushActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_price_daily);

        TextView topText = (TextView)findViewById(R.id.topText);
        TextView midText = (TextView)findViewById(R.id.midText);
        TextView notiText = (TextView)findViewById(R.id.notiText);
        TextView okbtn = (TextView)findViewById(R.id.btnOk);
        TextView cancelbtn = (TextView)findViewById(R.id.btnCancel);

        okbtn.setOnClickListener(this.onClickListener);
        cancelbtn.setOnClickListener(this.onClickListener);

        // All values are inherited string fields inserted as they are. For example, sLocal "X" and
        // sStock "Y" produce a header that starts with X and ends with (Y).
        topText.setText(sLocal + " 시세 - ("+sStock+")");
        midText.setText("금일 가격 : " +sNowPrice+"원(" +sNowStock+")");
        // The three branches cover negative, zero and positive, so exactly one of them sets the
        // color and text. The sign comes from the numeric nDiffPrice, while the digits shown come
        // from the string sDiffPrice.
        if(nDiffPrice < 0) {
            notiText.setTextColor(Color.BLUE);
            // For example, nDiffPrice -150 takes this branch, giving blue text with a down arrow,
            // then sDiffPrice, sDiffPer and the earlier price.
            notiText.setText("▼"+sDiffPrice+"원("+sDiffPer+"%) "+sBeforePrice+"원("+sBeforeStock+")");
        } else if(nDiffPrice == 0) {
            notiText.setTextColor(Color.BLACK);
            // With no change, the line shows a fixed zero amount and a dash instead of the
            // percentage, then still shows the earlier price.
            notiText.setText(" 0원(-) "+sBeforePrice+"원("+sBeforeStock+")");
        } else if(nDiffPrice > 0) {
            notiText.setTextColor(Color.RED);
            notiText.setText("▲" +sDiffPrice+"원("+sDiffPer+"%) " +sBeforePrice+"원("+sBeforeStock+")");
        }
    }

    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOk:
                    Intent intent = new Intent(PushPriceDailyActivity.this, MainActivity.class);
                    // This goes to URL_DASH_PRICE rather than the main dashboard, e.g.
                    // ...?sFarmCode=A12.
                    intent.putExtra("URL",URL_DASH_PRICE+"?sFarmCode="+sFarmCode);
                    startActivity(intent);
                    end_popup("PRICE_DAILY2_POPUP OK");
                    break;
                case R.id.btnCancel:
                    end_popup("PRICE_DAILY2_POPUP CANCEL");
                    break;
            }
        }
    };
}
