/*
 * Deprecated activity whose layout and button are wired by xUtils annotations. Its button opens
 * RegResetPswActivity with the extra "tag" set to 2 and then applies the enter animation.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.login.RegResetPswActivity;
import com.pelrelio.base.BaseActivity;

@ContentView(R.layout.activity_test)
@Deprecated
public class TestActivity extends BaseActivity {
    @ViewInject(R.id.begin_ptz)
    private Button beginPtzButton;
    Handler handler = new Handler();
    int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the button is used. It sets the layout from @ContentView and fills
        // beginPtzButton from @ViewInject; without it the field stays null and setOnClickListener
        // below throws.
        ViewUtils.inject(this);

        beginPtzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivityContext(), RegResetPswActivity.class);
                intent.putExtra("tag", 2);
                startActivity(intent);
                overrideEnterAnim();
            }
        });
    }
}
