/*
 * Lists voice access entries and hides some of them depending on the ipcType passed in the intent
 * extras. onCreate reads the extras into IpcTypeParams and looks up all views once into
 * VoiceAccessViews. It then applies visibility and wires the clicks, and both of those steps read
 * the views field, so it must be set first. Each visible row opens an agreement text page keyed by
 * a short string.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.IpcTypeParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.ClickListenerWrapper;

public class VoiceAccessActivity extends BaseActivity {

    VoiceAccessViews views;
    IpcTypeParams accessParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_access);
        accessParams = new IpcTypeParams(getIntent().getExtras());
        views = new VoiceAccessViews(getWindow().getDecorView());
        views.title.setText(R.string.voice_access);
        applyAccessVisibility();
        onLoadCancel();
    }

    private void applyAccessVisibility() {
        // Example: ipcType 0 hides googleLayout, googleFrame and tmallLayout; 10 or 11 hides
        // amazonLayout and amazonFrame; any other value returns with every row visible.
        if (accessParams.ipcType != 0) {
            if (accessParams.ipcType == 10 || accessParams.ipcType == 11) {
                views.amazonLayout.setVisibility(View.GONE);
                views.amazonFrame.setVisibility(View.GONE);
                return;
            }
            return;
        }
        views.googleLayout.setVisibility(View.GONE);
        views.googleFrame.setVisibility(View.GONE);
        // No frame is paired with tmallLayout, so only its row is hidden.
        views.tmallLayout.setVisibility(View.GONE);
    }

    private void onLoadCancel() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the screen and then applies the exit transition.
                finish();
                overrideExitAnim();
            }
        });
        // Row clicks go through ClickListenerWrapper, and each passes its own key to
        // Navigator.openAgreementText with self as the context.
        views.amazonLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAgreementText(self, "echo");
            }
        }));
        views.googleLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAgreementText(self, "google");
            }
        }));
        views.tmallLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAgreementText(self, "tmall");
            }
        }));
    }

    /**
     * Holds this screen's views so each lookup happens once per creation.
     */
    private static class VoiceAccessViews {
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView nextTitle;
        private AutoFitTextView title;
        private LinearLayout amazonLayout;
        private LinearLayout googleLayout;
        private LinearLayout tmallLayout;
        private FrameLayout amazonFrame;
        private FrameLayout googleFrame;

        /**
         * Resolves every view from the window's decor view, so it must run after setContentView.
         */
        public VoiceAccessViews(View root) {
            this.backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            this.rightContainer = (FrameLayout) root.findViewById(R.id.tv_bar_right_container);
            this.nextTitle = (AutoFitTextView) root.findViewById(R.id.btn_common_title_next);
            this.title = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            this.amazonLayout = (LinearLayout) root.findViewById(R.id.vAmazon);
            this.googleLayout = (LinearLayout) root.findViewById(R.id.vGoogle);
            this.tmallLayout = (LinearLayout) root.findViewById(R.id.vTmall);
            this.amazonFrame = (FrameLayout) root.findViewById(R.id.fl_Amazon);
            this.googleFrame = (FrameLayout) root.findViewById(R.id.fl_Google);
        }
    }
}
