/*
 * Chainable message dialog built on the dialog_info layout: setters update the title, message,
 * buttons and content area and return this. The OK and cancel buttons both go to onClick, which
 * runs the matching callback and then dismisses, unless keepOpenOnConfirm holds the dialog open
 * after OK. setInput and setCustomContent replace whatever occupies the content area. addButton
 * appends extra buttons, each preceded by a 1px divider. When a cancel callback is set, releasing
 * the back key runs it instead of closing the dialog.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrelio.R;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.InputFilters.DigitsFilter;
import com.nordaren.utils.InputFilters.MaxLengthFilter;

/**
 * 对话框
 */

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private ScrollView scrollView;
    /**
     * Created lazily by setInput or setPasswordMode. This initializer runs after BaseDialog has
     * called initViews, which never touches this field.
     */
    private EditText inputField = null;
    private Button cancelButton;
    private Button okButton;
    /**
     * With no callback set, the OK and cancel buttons still dismiss the dialog.
     */
    private CancelCallback cancelCallback = null;
    private ConfirmCallback confirmCallback = null;
    private int maxHeight = 400;
    private int padding = 0;
    private RelativeLayout contentLayout;
    private LinearLayout.LayoutParams dividerParams;
    private FrameLayout titleLine, titleLineAlt;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout buttonLayout;
    private FrameLayout buttonSeparator;
    private boolean busy;
    /**
     * When true, OK runs confirmCallback but leaves the dialog showing.
     */
    private boolean keepOpenOnConfirm;

    public MessageDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_info);
        // Runs after BaseDialog has inflated the layout and run initViews, so all view fields
        // below are already set.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setGravity(Gravity.CENTER);
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Half the display height in pixels; for example, 1920 gives 960.
        maxHeight = (int) (m.getDefaultDisplay().getHeight() / 2);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * A null text keeps the layout's label, but the callback is replaced, even by null.
     */
    public MessageDialog setCancelButton(String text, CancelCallback callback) {
        if (text != null) {
            cancelButton.setText(text);
        }
        cancelCallback = callback;
        return this;
    }

    public MessageDialog setCancelButton(int textRes, CancelCallback callback) {
        cancelButton.setText(textRes);
        cancelCallback = callback;
        return this;
    }

    /**
     * The int is passed to TextView.setTextSize, which treats it as scaled sp.
     */
    public MessageDialog setCancelTextSize(int size) {
        cancelButton.setTextSize(size);
        return this;
    }

    public MessageDialog setOkButton(String text, ConfirmCallback callback) {
        if (text != null) {
            okButton.setText(text);
        }
        confirmCallback = callback;
        return this;
    }

    public MessageDialog setOkButton(int textRes, ConfirmCallback callback) {
        okButton.setText(textRes);
        confirmCallback = callback;
        return this;
    }

    public MessageDialog setOkTextSize(int size) {
        okButton.setTextSize(size);
        return this;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public MessageDialog hideTitleLines() {
        titleLine.setVisibility(View.GONE);
        titleLineAlt.setVisibility(View.GONE);
        return this;
    }

    public MessageDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    public MessageDialog setTitleRes(int title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Keeps the window title and the layout's title view in step when the standard Dialog setTitle
     * is used.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleText(title.toString());
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setTitleRes(titleId);
    }

    public MessageDialog setMessageText(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog setMessageRes(int message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Each call adds a new divider and button at the end of buttonLayout. buttonSeparator holds
     * only the most recently added divider. The button has weight 1 so that added buttons share
     * the remaining width.
     */
    public MessageDialog addButton(String labelText, final View.OnClickListener listener) {
        buttonSeparator = new FrameLayout(getContext());
        buttonSeparator.setBackgroundColor(Color.argb(255, 102, 102, 102));

        Button button = new Button(getContext());
        // The wrapper dismisses first and then calls the caller's listener, which must not be
        // null.
        View.OnClickListener newListener = new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        };
        button.setOnClickListener(newListener);
        button.setText(labelText);
        button.setTextColor(getContext().getResources().getColor(R.color.color_primary_black));
        // The dimension resource is already in pixels, so COMPLEX_UNIT_PX keeps it from being
        // scaled a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.dimen_pelrelio_text_small));
        button.setBackgroundResource(R.drawable.dialog_btn_selector);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f); // 按钮的长宽设定

        // 按钮间的竖条
        buttonLayout.addView(buttonSeparator, dividerParams);
        buttonLayout.addView(button, buttonParams);

        return this;
    }


    public MessageDialog addButton(int labelTextId, final View.OnClickListener listener) {
        return addButton(getContext().getString(labelTextId), listener);
    }


    /**
     * Called from the BaseDialog constructor, before this class's field initializers run. None of
     * the fields assigned here has an initializer, so the values survive; adding one would reset
     * the field afterwards.
     */
    @Override
    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
        webView = (WebView) findViewById(R.id.dialog_webview);
        titleLineAlt = (FrameLayout) findViewById(R.id.titlelinespreate);
        titleLine = (FrameLayout) findViewById(R.id.titleline);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_content);
        scrollView = (ScrollView) findViewById(R.id.dialog_scroll);
        // The same id is given to the input field and to custom content, so whatever fills the
        // content area carries one id.
        messageView.setId(R.id.dialog_content_id);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        okButton = (Button) findViewById(R.id.dialog_ok);
        buttonLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.dialog_content_layout);
        // Divider size used by addButton: 1px wide, full height, no weight.
        dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
        // Both buttons go to onClick, which switches on the view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * No length limit and no regex: maxLength -1 adds no length filter.
     */
    public MessageDialog setInput(boolean flag,String hint) {
        return setInput(flag, hint, -1, false, null,null);
    }
    /**
     * With asMaxBytes true, a positive maxLength uses MaxLengthFilter instead of
     * InputFilter.LengthFilter.
     */
    public MessageDialog setInput(boolean flag, String hint, int maxLength, String regexDigits, String regex) {
        return setInput(flag, hint, maxLength, true, regexDigits,regex);
    }

    public MessageDialog setInput(boolean flag, String hint, int maxLength, boolean asMaxBytes, String regexDigits, final String regex) {
        // With flag false, nothing changes and the dialog is returned as is.
        if (flag) {
            // An existing field, including one created by setPasswordMode, is reused rather than
            // replaced.
            if (inputField == null) {
                inputField = new EditText(getContext());
                inputField.setId(R.id.dialog_content_id);
            }

            inputField.setHint(hint);
            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            inputParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            inputField.setBackgroundDrawable(null);
            inputField.setSingleLine();

            // The array is sized to the active filters. maxLength 20 with a non-empty regexDigits
            // gives 2 filters: length at index 0, digits at index 1. maxLength 0 with an empty
            // regexDigits gives 0.
            int filterCount = 0;

            if (maxLength > 0) {
                filterCount++;
            }
            if (!TextUtils.isEmpty(regexDigits)) {
                filterCount++;
            }
            InputFilter[] filters = new InputFilter[filterCount];
            int filterIndex = 0;

            if (maxLength > 0) {
                if (asMaxBytes) {
                    filters[filterIndex++] = new MaxLengthFilter(maxLength);
                } else {
                    filters[filterIndex++] = new InputFilter.LengthFilter(maxLength);
                }
            }

            if (!TextUtils.isEmpty(regexDigits)) {
                filters[filterIndex] = new DigitsFilter(regexDigits);
            }

            // With no filters, setFilters is skipped, so filters from an earlier call stay on a
            // reused field.
            if (filterCount > 0) {
                inputField.setFilters(filters);
            }
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty regex turns off the rewrite of each change; regex is final so the
                    // watcher can capture it.
                    if (TextUtils.isEmpty(regex)) {
                        return;
                    }
                    String old = inputField.getText().toString();
                    String n = StringUtil.filter(old, regex);
                    if (!old.equals(n)) {
                        // The caret moves back by the number of characters removed. For example,
                        // typing 1 character at position 3 with 1 character stripped gives a
                        // selection of 3+1-1 = 3.
                        int off = old.length() - n.length();
                        inputField.setText(n);
                        inputField.setSelection(start + count - off);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            FrameLayout splitLine = new FrameLayout(getContext());
            RelativeLayout.LayoutParams bodyLineParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            bodyLineParams.addRule(RelativeLayout.BELOW, inputField.getId());
            splitLine.setBackgroundColor(Color.argb(255, 102, 102, 102));
            // Removes the message view or any earlier custom content before the input field is
            // added.
            contentLayout.removeAllViews();
            contentLayout.addView(inputField, inputParams);
        }

        return this;
    }

    public MessageDialog setInputText(String text) {
        if (inputField != null) {
            inputField.setText(text);
            Editable editable = inputField.getText();
            // Puts the caret at the end of the inserted text.
            Selection.setSelection(editable, editable.length());
        }
        return this;
    }

    /**
     * Returns an empty string when no input field has been created.
     */
    public String getInputText() {
        return inputField != null ? inputField.getText().toString() : "";
    }

    public void clearInput() {
        if (inputField != null) {
            inputField.setText(null);
        }
    }

    public MessageDialog setInput(boolean flag,    //是否显示
                                  int hint) {        //提示信息
        return setInput(flag, getContext().getResources().getString(hint));
    }

    /**
     * Replaces the content area with the given view, centred. The view's own id is overwritten
     * with dialog_content_id.
     */
    public MessageDialog setCustomContent(View view) {
        view.setId(R.id.dialog_content_id);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.removeAllViews();
        contentLayout.addView(view, layoutParams);
        return this;
    }

    public MessageDialog setKeepOpenOnConfirm(boolean keepOnConfirm) {
        this.keepOpenOnConfirm = keepOnConfirm;
        return this;
    }

    /**
     * On both paths, the callback runs before dismiss. Any other view routed here is simply
     * dismissed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                if (cancelCallback != null)
                    cancelCallback.onCancel();
                dismiss();
                break;
            case R.id.dialog_ok:
                if (confirmCallback != null)
                    confirmCallback.onConfirm();
                if (keepOpenOnConfirm) {
                    return;
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * Creates the field if needed but does not add it to the layout; only setInput(true, ...)
     * places it in the content area.
     */
    public void setPasswordMode(boolean mode) {
        if (inputField == null) {
            inputField = new EditText(getContext());
            inputField.setId(R.id.dialog_content_id);
        }
        if (mode) {
            inputField.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // The visible-password variation with HideReturnsTransformationMethod shows the
            // characters in plain text.
            inputField.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
            inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // When a cancel callback exists, the event is consumed and the dialog stays open; the
        // callback must dismiss it if needed. Without a callback, the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
