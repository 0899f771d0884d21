/*
 * Popup for a low-feed alert whose confirm button depends on the order type in the push payload.
 * PushActivity.onCreate decodes the fields first. Then the button label and the click action
 * branch on the same sOrderType values, so the label matches what the button does. A phone order
 * opens the dialer with the supplier's number; an app order opens the product feed-order page; any
 * other type opens the feed dashboard. Every choice is logged through end_popup, which closes the
 * popup.
 */
package kr.co.telrotor.smlf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushFeedlMinActivity extends PushActivity {
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sCheckLog;
            int id = v.getId();
            Intent intent;
            switch (id) {
                case R.id.tvOk:
                    // The default MainActivity intent is built first and then replaced when the
                    // order type is "phone".
                    intent = new Intent(PushFeedlMinActivity.this, MainActivity.class);

                    // sOrderType is never null here, because it holds either its "none" default or
                    // an optString result, so calling equals on it cannot throw.
                    if(sOrderType.equals("phone")) {
                        sCheckLog = "FEEDL_MIN_POPUP tel:" + sFeedPhone;
                        // ACTION_DIAL only fills the dialer with the number and does not place the
                        // call; the logged text includes the number that was dialled.
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sFeedPhone));
                    } else {
                        sCheckLog = "FEEDL_MIN_POPUP OK";
                        if(sOrderType.equals("app")) {
                            intent.putExtra("URL", URL_PRODUCT_FEEDORDER + "?sFarmCode=" + sFarmCode);
                        } else if(sOrderType.equals("auto")) {
                            intent.putExtra("URL", URL_DASH_FEEDL + "?sFarmCode=" + sFarmCode);
                        } else {
                            intent.putExtra("URL", URL_DASH_FEEDL + "?sFarmCode=" + sFarmCode);
                        }
                    }

                    startActivity(intent);
                    // end_popup is called after startActivity, so the next screen is already
                    // launched when the popup finishes.
                    end_popup(sCheckLog);
                    break;

                case R.id.ivCancel:
                    sCheckLog = "FEEDL_MIN_POPUP CANCEL";
                    end_popup(sCheckLog);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_feedl_min_2);

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvText = (TextView)findViewById(R.id.tvText);
        TextView tvOk = (TextView)findViewById(R.id.tvOk);
        ImageView ivCancel = (ImageView)findViewById(R.id.ivCancel);
        tvOk.setOnClickListener(onClickListener);
        ivCancel.setOnClickListener(onClickListener);

        tvTitle.setText("알림(" + sFarmName + ")");
        tvText.setText("(" + sNowWeight + " - " + sSubName + ")");

        tvOk.setText("상세보기");
        // These labels follow the same order-type branches as the click handler: "phone" for a
        // phone order, "app" for ordering, "auto" for a plain confirm, and anything else for
        // details.
        if(sOrderType.equals("phone")) {
            tvOk.setText("전화주문");
        } else if(sOrderType.equals("app")) {
            tvOk.setText("주문하기");
        } else if(sOrderType.equals("auto")) {
            tvOk.setText("확인");
        } else {
            tvOk.setText("상세보기");
        }

    }
}
