/*
 * Displays the manual device-binding instructions. onCreate inflates the layout, reads BindParams
 * from the launch extras, sets the title and a summary chosen by bindWay, then builds a list of
 * StepInfo records. StepAdapter renders that list into the RecyclerView through StepViewHolder.
 * With bindWay 0 the list holds three steps; any other value gives four, the first three shared
 * with the smart sequence. The back button simply finishes the activity.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the manual binding steps as a list; the extras' way picks between the three-step and
 * four-step sequence.
 */
public class BindManualDetailActivity extends BaseActivity {

    /**
     * Caches the title bar, summary text and step list, looked up by id from the root view passed
     * in. Every field is filled once in the constructor and read later by onCreate and
     * setBackListener.
     */
    private static class DetailViews {
        private RelativeLayout titleAll;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private TextView rightText;
        private TextView sumText;
        private RecyclerView stepsList;

        public DetailViews(View root) {
            titleAll = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.vLeft);
            titleIcon = (ImageView) root.findViewById(R.id.vTitleIron);
            titleText = (AutoFitTextView) root.findViewById(R.id.vTitle);
            rightText = (TextView) root.findViewById(R.id.vRight);
            sumText = (TextView) root.findViewById(R.id.vSum);
            stepsList = (RecyclerView) root.findViewById(R.id.vSteps);
        }

    }

    /**
     * A non-static inner adapter, so bindStepHolder can call the activity's getResources. It
     * renders each StepInfo as one row and uses a single view type, ignoring the viewType
     * argument.
     */
    class StepAdapter extends RecyclerView.Adapter {
        Context context;
        List<StepInfo> items;

        public StepAdapter(Context context, List<StepInfo> items) {
            this.context = context;
            this.items = items;
            // A null list is swapped for an empty one, so getItemCount returns 0 instead of
            // throwing.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
        }

        @Override
        public StepViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createStepHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindStepHolder((StepViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public StepViewHolder createStepHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout params resolve against it.
            View v = LayoutInflater.from(context).inflate(R.layout.iot_bind_manual_step_item, parent, false);
            return new StepViewHolder(v);
        }

        public void bindStepHolder(StepViewHolder holder, int position) {
            StepInfo step = items.get(position);
            Resources resources = getResources();
            // The label is the step string followed directly by the number with no separator, so
            // step 3 shows that string with "3" appended.
            holder.stepNumText.setText(resources.getString(R.string.step) + String.valueOf(step.number));
            holder.stepText.setText(step.text);
            holder.stepImage.setImageResource(step.imageRes);
        }
    }


    /**
     * Holds the views of one step row, looked up once when the row is inflated so that binding
     * only sets text and image.
     */
    private static class StepViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView stepNumText;
        private TextView stepText;
        private ImageView stepImage;

        public StepViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
            stepNumText = (TextView) itemView.findViewById(R.id.vStepNum);
            stepText = (TextView) itemView.findViewById(R.id.vText);
            stepImage = (ImageView) itemView.findViewById(R.id.vImg);
        }
    }

    /**
     * Plain record for one row: the displayed number, its text and a drawable resource id.
     */
    private static class StepInfo {
        int number;
        String text;
        int imageRes;
    }

    /**
     * Back closes the screen immediately, with no confirmation.
     */
    protected void setBackListener() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    DetailViews views;

    BindParams args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_bind_manual_detail);
        // Views are resolved from the decor view, so this must come after setContentView; before
        // it, each lookup would return null.
        views = new DetailViews(getWindow().getDecorView());
        // Parsing fills args from the launch extras; the way (0 smart, 1 AP) is read below both for the summary and
        // for the step list.
        setBackListener();
        args = new BindParams();
        args.fromBundle(getIntent().getExtras());
        views.titleText.setText(R.string.iot_bind_manual_title);
        // Mode 0 is smart-config binding, any other value is AP binding
        if (args.bindWay == 0) {
            views.sumText.setText(R.string.iot_smart_bind_sum);
        } else {
            views.sumText.setText(R.string.iot_ap_bind_sum);
        }

        Resources resources = getResources();
        // Each step is built and numbered by hand, so the number field, not the list position,
        // drives the row label.
        List<StepInfo> steps = new ArrayList<>();
        if (args.bindWay == 0) {
            StepInfo step1 = new StepInfo();
            step1.number = 1;
            step1.text = resources.getString(R.string.iot_bind_step1);
            step1.imageRes = R.drawable.iot_bind_manual_step1;
            steps.add(step1);

            StepInfo step2 = new StepInfo();
            step2.number = 2;
            step2.text = resources.getString(R.string.iot_bind_step2);
            step2.imageRes = R.drawable.iot_bind_manual_step2;
            steps.add(step2);

            StepInfo step3 = new StepInfo();
            step3.number = 3;
            step3.text = resources.getString(R.string.iot_smart_bind_step3);
            step3.imageRes = R.drawable.iot_bind_manual_step3;
            steps.add(step3);
        } else {
            // Any non-zero way gives four rows: the same first three as the smart sequence, plus a
            // fourth with its own text that reuses the step-two image.
            StepInfo step1 = new StepInfo();
            step1.number = 1;
            step1.text = resources.getString(R.string.iot_bind_step1);
            step1.imageRes = R.drawable.iot_bind_manual_step1;
            steps.add(step1);

            StepInfo step2 = new StepInfo();
            step2.number = 2;
            step2.text = resources.getString(R.string.iot_bind_step2);
            step2.imageRes = R.drawable.iot_bind_manual_step2;
            steps.add(step2);

            StepInfo step3 = new StepInfo();
            step3.number = 3;
            step3.text = resources.getString(R.string.iot_smart_bind_step3);
            step3.imageRes = R.drawable.iot_bind_manual_step3;
            steps.add(step3);

            StepInfo step4 = new StepInfo();
            step4.number = 4;
            step4.text = resources.getString(R.string.iot_ap_bind_step4);
            step4.imageRes = R.drawable.iot_bind_manual_step2;
            steps.add(step4);
        }

        // The adapter gets the finished list and nothing adds to it later, so the rows stay fixed
        // for the life of the screen.
        views.stepsList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        StepAdapter adapter = new StepAdapter(getActivityContext(), steps);
        views.stepsList.setAdapter(adapter);
        views.stepsList.setItemAnimator(new DefaultItemAnimator());
    }
}
