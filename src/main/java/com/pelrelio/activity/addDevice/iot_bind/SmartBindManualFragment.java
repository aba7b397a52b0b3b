/*
 * The BindParams reach this fragment only through its arguments bundle, which newInstance writes
 * and onCreate reads back. Pressing next opens the bind process with a copy of those params and
 * reacts to its result: result 9 asks the host to switch to AP mode, and result 1 finishes the
 * host with result 1. The underlined detail text opens the manual detail page for the same device
 * type in smart mode.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.widget.common.button.CommonButton;

/**
 * Instruction screen for manual smart-mode binding. The device type from the manual's BindParams chooses the
 * blinking-light animation and the texts. Type 3 and type 1 have their own sets; any other type
 * shows an empty animation and the layout's default text.
 */
public class SmartBindManualFragment extends BaseFragment {

    ViewHolder views;

    /**
     * Filled in onCreate; it holds defaults when no arguments were set.
     */
    BindParams manualArgs;

    /**
     * Cast from the host in onAttach; it stays null when the host is not a ManualModeListener, and
     * it is checked before use.
     */
    ManualModeListener callback;

    /**
     * Stores the params as arguments, so they are read back in onCreate.
     */
    public static SmartBindManualFragment newInstance(BindParams manualArgs) {
        SmartBindManualFragment fragment = new SmartBindManualFragment();
        fragment.setArguments(manualArgs.toBundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (ManualModeListener) activity;
        } catch (Exception ex) {}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manualArgs = new BindParams();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            manualArgs.fromBundle(bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iot_smart_bind_manual, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new ViewHolder(view);
        //给文本加下划线
        views.detailText.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG);
        //搞动画

        Resources res = getResources();
        // The animation loops with 1500 ms per frame, giving a 3-second on/off cycle for both
        // known types.
        AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);
        if (manualArgs.deviceType == 3) {
            anim.addFrame(res.getDrawable(R.drawable.iot_lighton), 1500);
            anim.addFrame(res.getDrawable(R.drawable.iot_lightoff), 1500);
        } else if (manualArgs.deviceType == 1) {
            anim.addFrame(res.getDrawable(R.drawable.iot_adddevice_light), 1500);
            anim.addFrame(res.getDrawable(R.drawable.iot_adddevice_lighting), 1500);
        }
        // For other device types the drawable has no frames.
        views.image.setImageDrawable(anim);
        anim.start();
        if (manualArgs.deviceType == 3) {
            views.titleText.setText(R.string.iot_manual_smart_mode_title);
            views.detailText.setText(R.string.iot_manual_smart_mode_detail);
        } else if (manualArgs.deviceType == 1) {
            views.titleText.setText(R.string.iot_socket_manual_smart_mode_title);
            views.detailText.setText(R.string.iot_socket_manual_smart_mode_detail);
        }
        views.nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The bind goes on with the way the manual was opened for.
                BindParams br = new BindParams(manualArgs.toBundle());
                // The result listener decides what happens after binding, based only on
                // resultCode.
                Navigator.openBindProcess(
                        (BaseActivity)getActivity(),
                        br,
                        new BaseActivity.ActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                // Other result codes leave this screen unchanged.
                                if (resultCode == 9) {
                                    if (callback != null) {
                                        callback.showApMode();
                                    }
                                } else if (resultCode == 1) {
                                    activity.setResult(1);
                                    activity.finish();

                                }
                            }
                        });
            }
        });
        views.detailText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the device type and way are set; other fields keep the BindParams defaults.
                BindParams detailArgs = new BindParams();
                detailArgs.deviceType = manualArgs.deviceType;
                // Way 0 is the smart mode, the page this fragment shows.
                detailArgs.bindWay = 0;
                Navigator.openBindManualDetail(
                        (BaseActivity)getActivity(),
                        detailArgs,
                        new BaseActivity.ActivityResultListener() {
                            // The detail page's result is ignored.
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {

                            }
                        });
            }
        });
    }



    private static class ViewHolder {

        private ImageView image;
        private TextView titleText;
        private TextView detailText;
        private CommonButton nextButton;

        public ViewHolder(View rootView) {
            image = (ImageView)rootView.findViewById(R.id.vManualImg);
            titleText = (TextView)rootView.findViewById(R.id.vManualText);
            detailText = (TextView)rootView.findViewById(R.id.vDetail);
            nextButton = (CommonButton)rootView.findViewById(R.id.vNext);
        }

    }
}
