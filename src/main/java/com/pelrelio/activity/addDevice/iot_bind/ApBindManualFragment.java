/*
 * Shows the manual instructions for putting a device into AP mode, and starts AP binding from
 * there. The screen opens from a BindParams that newInstance packs into the fragment arguments,
 * and onCreate unpacks it again. onViewCreated then picks a looping two-frame animation and the
 * title and detail strings from deviceType, and only types 1 and 3 get any. The next button starts
 * the bind process with bindWay 1 and closes the host activity with result 1 when that flow
 * returns 1. The underlined detail text opens a help screen for the same device type.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;

public class ApBindManualFragment extends BaseFragment {
    /**
     * Filled in onViewCreated, so it is null before the view exists and must not be used earlier.
     */
    ManualViewHolder bindInfo;
    /**
     * Rebuilt from the arguments in onCreate. The click handlers read it, and only copies of it
     * are changed.
     */
    BindParams BindInfo2;
    public static ApBindManualFragment newInstance(BindParams args) {
        ApBindManualFragment f = new ApBindManualFragment();
        // Parameters travel as arguments rather than a constructor, so the system can rebuild the
        // fragment with the same values after recreation.
        f.setArguments(args.toBundle());
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fragment keeps a default BindParams. In that case deviceType is
        // whatever that class's default is, not 1 or 3.
        BindInfo2 = new BindParams();
        if (getArguments() != null) {
            Bundle b = getArguments();
            BindInfo2.fromBundle(b);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.iot_ap_bind_manual, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindInfo = new ManualViewHolder(view);



        // setFlags replaces the paint's flag set with just the underline bit. This marks the
        // detail text, which gets its own click listener below.
        bindInfo.detailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        //创建动画
        Resources res = getResources();
        AnimationDrawable anim = new AnimationDrawable();
        // The animation loops: each frame shows for 250 ms, so the image blinks with a 500 ms
        // period until the view goes away.
        anim.setOneShot(false);

        // Only device types 3 and 1 add frames. Any other type leaves an empty drawable that is
        // set and started but draws nothing.
        if (BindInfo2.deviceType == 3) {
            anim.addFrame(res.getDrawable(R.drawable.iot_lighton), 250);
            anim.addFrame(res.getDrawable(R.drawable.iot_lightoff), 250);
        } else if (BindInfo2.deviceType == 1) {
            anim.addFrame(res.getDrawable(R.drawable.iot_adddevice_light), 250);
            anim.addFrame(res.getDrawable(R.drawable.iot_adddevice_lighting), 250);
        }

        bindInfo.manualImage.setImageDrawable(anim);
        anim.start();


        // Types other than 3 and 1 keep whatever text the layout gives these views.
        if (BindInfo2.deviceType == 3) {
            bindInfo.manualText.setText(R.string.iot_manual_ap_mode_title);
            bindInfo.detailText.setText(R.string.iot_manual_ap_mode_detail);
        }else if (BindInfo2.deviceType == 1) {
            bindInfo.manualText.setText(R.string.iot_socket_manual_ap_mode_title);
            bindInfo.detailText.setText(R.string.iot_socket_manual_ap_mode_detail);
        }

        bindInfo.nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mode 1 (AP) is the value this screen passes both to the bind flow and to the
                // detail screen; the device type is the manual's.
                BindParams req = new BindParams(BindInfo2.toBundle());
                // Rebuilding from toBundle gives a separate object, so setting bindWay here leaves
                // BindInfo2 unchanged for later taps.
                req.bindWay = 1;
                Navigator.openBindProcess((BaseActivity) getActivity(), req, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                        // Only result 1 closes the host with result 1. Any other result leaves
                        // this screen open so the user can try again.
                        if (resultCode == 1) {
                            activity.setResult(1);
                            activity.finish();
                        }
                    }
                });


            }
        });

        bindInfo.detailText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh BindParams is sent, so only deviceType and bindWay reach the detail
                // screen. The result listener is empty because that screen's result is ignored.
                BindParams args = new BindParams();
                // The detail screen gets the same device type, so it can show matching
                // instructions; way 1 is the AP mode, the page this fragment shows.
                args.deviceType = BindInfo2.deviceType;
                args.bindWay = 1;
                Navigator.openBindManualDetail((BaseActivity) getActivity(), args, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                    }
                });
            }
        });


    }

    private static class ManualViewHolder {
        private RelativeLayout rootLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleView;
        private TextView rightView;

        private ImageView manualImage;
        private  TextView detailText;
        private TextView manualText;
        private CommonButton nextButton;


        /**
         * Each view is looked up once here. A layout id bound to a different widget type would
         * throw ClassCastException at these casts.
         */
        public ManualViewHolder(View root) {
            rootLayout = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.vLeft);
            titleIcon = (ImageView) root.findViewById(R.id.vTitleIron);
            titleView = (AutoFitTextView) root.findViewById(R.id.vTitle);
            rightView = (TextView) root.findViewById(R.id.vRight);
            manualImage = (ImageView) root.findViewById(R.id.vManualImg);
            detailText = (TextView) root.findViewById(R.id.vDetail);
            manualText = (TextView) root.findViewById(R.id.vManualText);
            nextButton = (CommonButton) root.findViewById(R.id.vNext);
        }
    }
}
