/*
 * Shows an overlay layout in a window flagged to take neither focus nor touches, so input passes
 * to whatever lies beneath it. The skip view and countdown label are looked up into a holder, but
 * no behaviour is attached to them here.
 */
package com.pelrelio.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class GoogleMaskActivity extends BaseActivity {
    SkipViewHolder skipViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_google_mask);
        skipViewHolder = new SkipViewHolder(getWindow().getDecorView());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Looks up the skip container and its countdown label once from the decor view.
     */
    static class SkipViewHolder {
        private LinearLayout skipView;//直接跳过
        private TextView skipCountView;//跳过倒计时

        public SkipViewHolder(View view) {
            skipView = (LinearLayout) view.findViewById(R.id.vSkipView);
            skipCountView = (TextView) view.findViewById(R.id.vSkipCount);
        }
    }

}
