/*
 * Shows a lamp image whose tap calls reset on the hosting activity through LampControlListener.
 * The views are bound in onViewCreated before setupClick wires the click, so the click handler can
 * find lampView. host is taken from the activity in onAttach and stays null if the activity does
 * not implement the interface.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

public class LampSwitchFragment extends BaseFragment {
    public static LampSwitchFragment newInstance() {
        LampSwitchFragment fragment = new LampSwitchFragment();
        return fragment;
    }

    LampControlListener host;
    LampSwitchViews views;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (LampControlListener) activity;
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_switch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new LampSwitchViews();
        views.bindViews(view);
        setupClick();
    }

    /**
     * Needs views bound first, which the order in onViewCreated ensures.
     */
    public void setupClick() {
        views.lampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.reset();
            }
        });


    }

    private static class LampSwitchViews {
        private ImageView lampView;
        private ImageView haloView;
        private TextView switchText;

        public void bindViews(View view) {
            lampView = view.findViewById(R.id.vLamp);
            haloView = view.findViewById(R.id.vHalo);
            switchText = view.findViewById(R.id.tvSwitch);
        }

        /**
         * Two colors: opaque white (alpha 255) and fully transparent white (alpha 0).
         */
        static final int[] lampColors = {Color.argb(255, 255, 255, 255), Color.argb(0, 255, 255, 255)};
        int state = 0;


    }


}
