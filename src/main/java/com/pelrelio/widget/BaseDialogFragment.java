/*
 * Base for dialog fragments that show one inflated layout in a title-less, full-width window. A
 * subclass factory calls initArgs to store the layout id and gravity in the arguments Bundle.
 * onCreate reads them back, and onCreateDialog builds the window from them and keeps the inflated
 * view in contentView, where subclasses find their views after calling super.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

public class BaseDialogFragment extends DialogFragment {
    int layoutRes;
    protected View contentView;
    int gravity = Gravity.CENTER;

    /**
     * Must run before the fragment is shown; subclasses put extra keys into this same Bundle
     * afterwards.
     */
    public void initArgs(int layoutRes, int gravity) {
        Bundle args=new Bundle();
        args.putInt("arg_layout", layoutRes);
        args.putInt("arg_gravity", gravity);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            layoutRes = args.getInt("arg_layout", 0);
            // A missing key gives 0 for both the layout and the gravity.
            gravity = args.getInt("arg_gravity", 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are dropped and the size comes
        // from the window attributes set below.
        contentView = getActivity().getLayoutInflater().inflate(layoutRes, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);//外部点击取消
        // 设置宽度为屏宽
        final Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background means only the content's own drawing shows.
            window.setBackgroundDrawableResource(R.color.color_transparent);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = gravity;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        return dialog;
    }
}
