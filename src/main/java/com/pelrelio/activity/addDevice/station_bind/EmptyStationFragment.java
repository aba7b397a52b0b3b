/*
 * Empty-state page shown when no checked base station is found. Its underlined add link calls the
 * host activity's onStationUnbound.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.widget.click.SafeClickListener;

public class EmptyStationFragment extends BaseFragment {

    EmptyViewHolder viewHolder;
    /**
     * Set in onAttach by casting the host. If the host does not implement StationBindListener, the
     * ClassCastException is swallowed and this stays null.
     */
    StationBindListener callbacks;
    public static EmptyStationFragment newInstance(){
        return new EmptyStationFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (StationBindListener)activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_page_select_base_station_empty, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views exist only after inflation, so they are looked up here and not in onCreate.
        viewHolder = new EmptyViewHolder(view);
        setupAddClick();
    }


    private void setupAddClick() {
        viewHolder.addText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                callbacks.onStationUnbound();

            }
        });
    }


    /**
     * Holds the add link and gives it underlined text.
     */
    private static class EmptyViewHolder {
        private TextView addText;

        public EmptyViewHolder(View root) {
            addText = root.findViewById(R.id.vAdd);
            addText.getPaint().setAntiAlias(true);
            addText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

}
