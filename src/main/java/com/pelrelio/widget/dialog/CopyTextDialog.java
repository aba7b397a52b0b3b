/*
 * Centred dialog built from the text_copy layout, sized to 80% of the screen width, with title,
 * content and copy-text views and OK, cancel and copy buttons. BaseDialog runs initViews during
 * construction, so every setter works as soon as the constructor returns. The caller wires all
 * button behaviour through the listener setters.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class CopyTextDialog extends BaseDialog {
    private String message;
    private TextView titleView;
    private TextView contentView;
    private TextView copyView;
    private Button okButton;
    private Button cancelButton;
    private TextView copyButton;

    public CopyTextDialog(Context context, String message) {
        // The window adjustments below come after super, which has already inflated the layout and
        // bound the views.
        super(context, R.style.PwDialog, R.layout.text_copy);

        // 设定dialog的width为屏幕的0.8
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getApplicationContext().getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // On a screen 1080px wide, the dialog is 864px wide.
        params.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的80%
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);

        this.message = message;
    }

    @Override
    public void initViews() {
        titleView=(TextView)findViewById(R.id.tv_title);
        contentView=(TextView)findViewById(R.id.tv_content);
        copyView=(TextView)findViewById(R.id.tv_copy);
        copyButton=(TextView)findViewById(R.id.btn_copy);
        cancelButton=(Button)findViewById(R.id.btn_cancel);
        okButton=(Button)findViewById(R.id.btn_ok);
    }

    /**
     * The dialog attaches no click handling of its own, so a listener that should close the dialog
     * must call dismiss itself.
     */
    public void setOkClickListener(View.OnClickListener listener) { okButton.setOnClickListener(listener);}

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setCopyClickListener(View.OnClickListener listener) {
        copyButton.setOnClickListener(listener);
    }

    public void setTitleRes(int id) {
        titleView.setText(id);
    }

    public void setContentRes(int id) {
        contentView.setText(id);
    }

    public void setCopyText(String text){
        copyView.setText(text);
    }
}
