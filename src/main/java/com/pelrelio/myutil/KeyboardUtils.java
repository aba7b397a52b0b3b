/*
 * Hides the soft keyboard for the window holding the given view, asking the input method manager
 * to do so only when it reports itself active.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(View focus) {
        InputMethodManager imm = (InputMethodManager)focus.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), 0);
        }
    }
}
