/*
 * Applies paired slide transitions after an activity switch, and should be called right after
 * startActivity or finish. Forward slides the new screen in from the right and the old one out to
 * the left; back reverses both directions.
 */
package com.pelrelio.myutil.anim;

import android.app.Activity;

import com.pelrelio.R;

/**
 * Activity转场动画工具类
 */

public class ActivityAnimUtils {

    /**
     * 前进动画
     *
     * @param activity Activity
     */
    public static void slideForward(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 后退动画
     *
     * @param activity Activity
     */
    public static void slideBack(Activity activity) {
        /** 两个动画序号1,2(表示此Activity的进入动画,退出动画 ) */
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

}
