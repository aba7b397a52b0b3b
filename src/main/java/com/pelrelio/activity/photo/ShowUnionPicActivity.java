/*
 * Shows a union picture full screen and can lead on to live play of the camera. The FromID extra
 * picks the source. From V2ShakeMashineActivity it decodes the file at FromPath into a zoomable
 * image and shows the play button; from GotoUnionActivity it shows the bundled demo asset on a
 * black background without that button. When isFromAddFinish is set, a countdown on the button
 * opens live play by itself unless a tap cancels it. onLoadCancel opens live play and closes this
 * screen.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.img.gesture.ImageZoomController;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.IOException;
import java.io.InputStream;

public class ShowUnionPicActivity extends BaseActivity {
    private ImageView problemImage;

    private ImageZoomController imageZoomer;
    private AreaSetButton gotoPlayButton;
    private RelativeLayout rootLayout;

    private CountdownTimer countdown;
    private boolean fromAddFinish;
    private String demoImageName = "ptz_pano_demo.jpg";
    private int cameraId;
    private String fromPath;
    /**
     * A repeating timer that drives the auto-open countdown; remaining is its only state and is
     * never reset, so one instance runs a single countdown.
     */
    private class CountdownTimer extends RepeatTimer {
        private int remaining = 5;
        public CountdownTimer(boolean infinite) {
            super(infinite);
        }

        @Override
        public void onTick() {
            // The tick's work is posted through uiHandler. Example: the button reads 5, then 4, 3,
            // 2, 1 and 0, and on reaching 0 the timer is stopped and onLoadCancel runs 100 ms
            // later.
            uiHandler.post(new Runnable() {
                public void run() {
                    remaining--;
                    gotoPlayButton.setText(String.valueOf(remaining));
                    if(remaining<1){
                        countdown.stop();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLoadCancel();
                            }
                        },100);
                    }

                }
            });
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_problem_union_pic);
        // Without a current account the screen closes before reading extras or binding views.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        setFullScreen(false);
        fromAddFinish = getIntent().getBooleanExtra("isFromAddFinish", false);

        // Created in every full onCreate but started only when fromAddFinish is true.
        countdown = new CountdownTimer(true);
        setupViews();
    }

    private void setupViews() {
        setClickableById(R.id.show_back_btn);
        gotoPlayButton = (AreaSetButton) findViewById(R.id.goto_play);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_show_problem_union_pic);

        gotoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadCancel();
            }
        });
        gotoPlayButton.setText(getResources().getString(R.string.realTime));
        String formID = getIntent().getStringExtra("FromID");
        problemImage = (ImageView) findViewById(R.id.problem_pic);
        // Only these two FromID values are handled; any other leaves the image empty and the
        // button as laid out.
        if (formID.equals(V2ShakeMashineActivity.class.getName())) {
            gotoPlayButton.setVisibility(View.VISIBLE);
            fromPath = getIntent().getStringExtra("FromPath");
            if (!TextUtils.isEmpty(fromPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(fromPath);
                problemImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                imageZoomer = new ImageZoomController(problemImage);
                // Zoom is set up only when a path is given, and it is capped at 8.0.
                imageZoomer.setMaxScale(8.0F);
                imageZoomer.update();
            }
        } else if (formID.equals(GotoUnionActivity.class.getName())) {
            gotoPlayButton.setVisibility(View.GONE);
            rootLayout.setBackgroundResource(R.color.color_primary_black);
            AssetManager am = getAssets();
            InputStream inputStream = null;
            try {
                inputStream = am.open(demoImageName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The same half-size decode of the demo asset as in GotoUnionActivity.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                problemImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (fromAddFinish) {
            gotoPlayButton.setText("5");
            gotoPlayButton.setTextSize(23);
            // Started with 1000L and repeat true, while the button shows 5 in larger text.
            countdown.start(1000L, true);
            // A first tap stops the countdown, restores the realTime label and size, and swaps in
            // a listener that opens live play, so a second tap is needed to leave.
            gotoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdown.stop();
                    gotoPlayButton.setText(getResources().getString(R.string.realTime));
                    gotoPlayButton.setTextSize(15);
                    gotoPlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLoadCancel();
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countdown is still null when onCreate returned early for a missing account, hence the
        // check.
        if (countdown != null)
            countdown.stop();
        onBackPressed();

    }


    @Override
    protected void onEvent(int eventId) {
                switch (eventId) {
                case R.id.show_back_btn:
                    onBackPressed();
                    break;


            }
    }

    private void onLoadCancel() {
        Intent intent = new Intent(this, V2DevicePlayActivity.class);
        // The camera id goes under the ID key, and FromID names V2ShakeMashineActivity whichever
        // screen led here.
        intent.putExtra("ID", cameraId);
        intent.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        startActivity(intent);
        // The screen finishes right after starting live play, so back from live play skips it.
        finish();
        overrideExitAnim();
    }
}
