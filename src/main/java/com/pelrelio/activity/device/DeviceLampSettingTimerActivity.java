/*
 * Lets the user choose a lamp timer mode: custom, always open or always close. initViews binds the
 * views and registers the clicks. onClick turns a tapped row into a mode number, and selectMode
 * records that number and shows the matching check mark. The begin/end panel appears only for the
 * custom mode.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;

public class DeviceLampSettingTimerActivity extends BaseActivity {

    private RelativeLayout customLayout, alwaysOpenLayout, alwaysCloseLayout;
    private ImageView customImage, alwaysOpenImage, alwaysCloseImage;
    private LinearLayout customPanel;
    private FrameLayout customFrame;
    private TextView beginText, endText;
    /**
     * Stays 0 until a row is tapped; after that it is 1 for custom, 2 for always open and 3 for
     * always close.
     */
    private int mode = 0;
    private AutoFitTextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lamp_setting_timer);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.ipc_led_ctrl_set_time_title);
        // The shared title button is made visible here and relabelled as Done.
        nextButton = (AutoFitTextView) setClickableById(R.id.btn_common_title_next);
        nextButton.setText(R.string.done);
        nextButton.setVisibility(View.VISIBLE);
        setClickableById(R.id.btn_bar_back);
        customLayout = (RelativeLayout) setClickableById(R.id.rl_custom);
        alwaysOpenLayout = (RelativeLayout) setClickableById(R.id.rl_always_open);
        alwaysCloseLayout = (RelativeLayout) setClickableById(R.id.rl_always_close);
        customImage = (ImageView) findViewById(R.id.img_custom);
        alwaysOpenImage = (ImageView) findViewById(R.id.img_always_open);
        alwaysCloseImage = (ImageView) findViewById(R.id.img_always_close);
        customPanel = (LinearLayout) findViewById(R.id.ll_custom);
        customFrame = (FrameLayout) findViewById(R.id.fl_custom);
        // The begin and end time fields are registered for clicks in the same way as the mode
        // rows.
        beginText = (TextView) setClickableById(R.id.tv_begin);
        endText = (TextView) setClickableById(R.id.tv_end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                // Goes through onBackPressed rather than finish, so back handling in the activity
                // hierarchy applies.
                onBackPressed();

                break;
            case R.id.rl_custom:
                selectMode(1);
                break;
            case R.id.rl_always_open:
                selectMode(2);
                break;
            case R.id.rl_always_close:
                selectMode(3);
                break;
        }
    }


    /**
     * For modes 1 to 3, exactly one of the three check images is left visible; any other value
     * only updates mode and leaves the views unchanged.
     */
    private void selectMode(int m) {
        mode = m;
        if (m == 1) {
            customPanel.setVisibility(View.VISIBLE);
            customFrame.setVisibility(View.VISIBLE);
            customImage.setVisibility(View.VISIBLE);
            alwaysOpenImage.setVisibility(View.INVISIBLE);
            alwaysCloseImage.setVisibility(View.INVISIBLE);
        }
        if (m == 2) {
            // Uses GONE rather than INVISIBLE, so the custom panel and frame take up no space in
            // the non-custom modes.
            customPanel.setVisibility(View.GONE);
            customFrame.setVisibility(View.GONE);
            customImage.setVisibility(View.INVISIBLE);
            alwaysOpenImage.setVisibility(View.VISIBLE);
            alwaysCloseImage.setVisibility(View.INVISIBLE);
        }
        if (m == 3) {
            customPanel.setVisibility(View.GONE);
            customFrame.setVisibility(View.GONE);
            customImage.setVisibility(View.INVISIBLE);
            alwaysOpenImage.setVisibility(View.INVISIBLE);
            alwaysCloseImage.setVisibility(View.VISIBLE);
        }
    }

}
