package com.nordaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filters on the device name, password and dialog inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

    /**
     * What the field holds after typing {@code typed} at the end of {@code text}.
     */
    private static String type(InputFilter filter, String text, String typed) {
        SpannableStringBuilder dest = new SpannableStringBuilder(text);
        // Typing at the end means dstart and dend both equal the length. A null result means
        // accept the text as typed.
        CharSequence out = filter.filter(typed, 0, typed.length(), dest, dest.length(), dest.length());
        return text + (out == null ? typed : out.toString());
    }

    @Test
    public void nameFilterDropsSymbolsAndKeepsTheRest() {
        // "#" and "/" go and the space stays: "ch#en/ 2" becomes "chen 2".
        assertEquals("Kitchen 2", type(new InputFilters.NameInputFilter(), "Kit", "ch#en/ 2"));
        // null rather than a copy when nothing is removed.
        assertNull(new InputFilters.NameInputFilter().filter("room", 0, 4, new SpannableStringBuilder(""), 0, 0));
    }

    @Test
    public void maxLengthCountsUtf8BytesAndKeepsWholeCharacters() {
        InputFilter filter = new InputFilters.MaxLengthFilter(6);
        // 2 + 2 = 4 bytes, within 6.
        assertEquals("abcd", type(filter, "ab", "cd"));
        // "客" is 3 bytes: only one fits after 3 ASCII bytes, and none is cut in half
        assertEquals("abc客", type(filter, "abc", "客厅"));
        // Already at 6 bytes, so "g" is cut to nothing.
        assertEquals("abcdef", type(filter, "abcdef", "g"));
    }

    @Test
    public void digitsFilterKeepsOnlyListedCharacters() {
        // "-" and lowercase "x" are not in the list, so they are dropped.
        assertEquals("0A1B", type(new InputFilters.DigitsFilter("0123456789ABCDEF"), "0A", "1-xB"));
    }
}
