/*
 * An EditText for passwords that switches between masked and plain display and limits input
 * through filters. When inflated from XML, it drops any built-in length filter and adds
 * MaxLengthFilter from the android maxLength attribute and DigitsFilter from android digits.
 * setPassworLengthFilters later replaces every filter, the XML ones included, with the inner
 * LengthLimitFilter, which trims over-long input and shows a toast.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.InputFilters.DigitsFilter;
import com.nordaren.utils.InputFilters.MaxLengthFilter;

import java.util.ArrayList;

public class PasswordText extends EditText {
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    private boolean pswVisible;
    private Context context;


    public PasswordText(Context context) {
        super(context);
        this.context = context;
    }

    public PasswordText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyXmlFilters(context, attrs);
        this.context = context;
    }

    public PasswordText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyXmlFilters(context, attrs);
        this.context = context;
    }

    public boolean getPswVisible() {
        return pswVisible;
    }

    public void setPswVisible(boolean pswVisible) {
        this.pswVisible = pswVisible;
        // HideReturnsTransformationMethod shows the characters as typed, while
        // PasswordTransformationMethod masks them.
        if (pswVisible) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Only a focused field gets its cursor moved to the end of the text; an unfocused field
        // keeps its selection.
        Editable etable = isFocused() ? getText() : null;
        if (etable instanceof Spannable) {
            Spannable spanText = (Spannable) etable;
            Selection.setSelection(spanText, spanText.length());
        }
    }

    private void applyXmlFilters(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final InputFilter[] oldFilters = getFilters();
        ArrayList<InputFilter> nowFilters = new ArrayList<>();
        for (int i = 0; i < oldFilters.length; i++) {
            nowFilters.add(oldFilters[i]);
        }
        if (nowFilters.size() > 0) {
            int count = nowFilters.size();
            // Stepping i and count back after each removal keeps the next filter, which shifts
            // into slot i, from being skipped.
            for (int i = 0; i < count; i++) {
                if (nowFilters.get(i) instanceof InputFilter.LengthFilter) {
                    nowFilters.remove(i);
                    count--;
                    i--;
                }
            }
        }

        // Indices 0 and 1 read below follow the order of this attribute array. maxLength defaults
        // to 0, which adds no length filter.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.maxLength, android.R.attr.digits});

        int maxLength = styledAttrs.getInt(0, 0);
        String digits = styledAttrs.getString(1);
        if (maxLength > 0) {
            nowFilters.add(new MaxLengthFilter(maxLength));
        }

        if (!TextUtils.isEmpty(digits)) {
            nowFilters.add(new DigitsFilter(digits));
        }

        setFilters(nowFilters.toArray(new InputFilter[nowFilters.size()]));
        styledAttrs.recycle();
    }



    /**
     * 代码动态设置xml 之中设置的无效
     * @param maxLength
     */
    public void setPassworLengthFilters(int maxLength){
        InputFilter[] filters = {new LengthLimitFilter(maxLength)};
        this.setFilters(filters);
    }

    class LengthLimitFilter implements InputFilter{

        private int maxLength;

        /**
         * 最大输入长度
         * @param maxLength
         */
        public LengthLimitFilter(int maxLength){
            // One less than the argument is stored, so the field holds at most maxLength - 1
            // characters, and the toast reports that reduced value.
            this.maxLength = maxLength-1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is how many new characters still fit. With 9 passed in (8 stored), a
            // 6-character field with nothing selected and 5 characters pasted gives keep = 8 - 6 =
            // 2, so a toast appears and only the first 2 characters are inserted.
            int  keep = maxLength - (dest.length()-(dend-dstart));
            int sourceLength = end-start;

            if (keep<sourceLength){
                ToastUtils.show(context ,String.format(context.getResources().getString(R.string.wifi_length), maxLength));
            }

            // Per the InputFilter contract, returning an empty string rejects the input and
            // returning null accepts it unchanged.
            if (keep <=0){
                return "";
            } else if (keep >= sourceLength){
                return null;
            } else {
                return source.subSequence(start,start+keep);
            }
        }
    }

}
