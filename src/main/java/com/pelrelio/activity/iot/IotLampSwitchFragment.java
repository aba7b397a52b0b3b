/*
 * Shows a lamp image whose click asks the host activity to toggle the lamp. onViewCreated binds
 * the views and then attaches the click listener, so the listener never runs before the views
 * exist.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

public class IotLampSwitchFragment extends BaseFragment {


    SwitchViews views;
    IotLampHost host;

    /**
     * Takes no arguments, so there is nothing to restore in onCreate.
     */
    public static IotLampSwitchFragment newInstance() {
        IotLampSwitchFragment fragment = new IotLampSwitchFragment();
        return fragment;
    }

    /**
     * Needs views bound first, and relies on host having been set in onAttach.
     */
    public void setupListeners() {
        views.lampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.toggleLamp();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed and leaves host null.
            host = (IotLampHost) activity;
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_switch, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new SwitchViews();
        views.bindViews(view);
        setupListeners();
    }

    private static class SwitchViews {
        private ImageView lampView;
        private ImageView haloView;
        private TextView statusText;
        int state = 0;

        /**
         * Opaque white and fully transparent white, both 255/255/255 with alpha 255 and 0.
         */
        static final int[] colors = new int[]{
                0xFFFFFFFF, Color.argb(0, 255, 255, 255)
        };

        public void bindViews(View root) {
            lampView = (ImageView) root.findViewById(R.id.vLamp);
            haloView = (ImageView) root.findViewById(R.id.vHalo);
            statusText = (TextView) root.findViewById(R.id.tvSwitch);
        }
    }

}
