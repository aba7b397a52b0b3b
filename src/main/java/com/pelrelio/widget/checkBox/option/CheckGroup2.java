/*
 * Keeps an ordered list of CheckItem entries built from non-empty texts, marks entries checked by
 * position, and reports the checked entries as items, texts or positions. The checked state lives
 * in each CheckItem, so the three query methods scan the list in order and collect the entries
 * whose flag is set. In single-choice mode selectIndices stops after checking the first index that
 * falls inside the list.
 */
package com.pelrelio.widget.checkBox.option;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckGroup2 {

    private boolean singleChoice;
    private boolean allowDeselect = true;
    private List<CheckItem> items = new ArrayList<>();

    public CheckGroup2() {
    }

    public CheckGroup2(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Replaces this group's list and flags with the other group's. The CheckItem objects are
     * shared, not copied, so checking an item through one group shows in the other.
     */
    public void copyFrom(CheckGroup2 testGroup2) {
        items.clear();
        items.addAll(testGroup2.getItems());
        allowDeselect = testGroup2.isAllowDeselect();
        singleChoice = testGroup2.singleChoice;
    }

    public void addItems(CharSequence... texts) {
        if (texts == null || texts.length == 0) {
            return;
        }
        addItems(Arrays.asList(texts));
    }

    /**
     * Appends after any existing items. Null or empty texts are skipped, so positions count only
     * the items actually added; for example ["A", "", "B"] on an empty group puts "B" at index 1.
     */
    public void addItems(List<? extends CharSequence> texts) {
        if (texts == null || texts.size() == 0) {
            return;
        }
        for (CharSequence text : texts) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            CheckItem item = new CheckItem(text);
            items.add(item);
        }
    }

    public void selectIndices(Integer... indices) {
        if (indices == null || indices.length == 0) {
            return;
        }
        selectIndices(Arrays.asList(indices));
    }

    /**
     * Indices at or past the end are ignored, while a negative index throws from ArrayList.get.
     * For example, in single-choice mode with 3 items and indices [5, 1, 2], 5 is skipped, 1 is
     * checked and the loop returns before 2.
     */
    public void selectIndices(List<Integer> indices) {
        if (indices == null || indices.size() == 0) {
            return;
        }
        // Unboxing here throws NullPointerException if the list holds a null Integer.
        for (int index : indices) {
            if (index >= items.size()) {
                continue;
            }
            items.get(index).setChecked(true);
            if (singleChoice) {
                return;
            }
        }
    }

    /**
     * An index at or past the end is a no-op.
     */
    public void deselect(int index) {
        if (index < items.size()) {
            items.get(index).setChecked(false);
        }
    }

    /**
     * Returns the live list, so changes made through it change the group.
     */
    public List<CheckItem> getItems() {
        return items;
    }

    public CheckItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Null entries are skipped rather than failing the scan.
     */
    public List<CheckItem> getSelectedItems() {
        List<CheckItem> selectedList = new ArrayList<>();
        for (CheckItem item : items) {
            if (item != null && item.isChecked()) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

    public List<CharSequence> getSelectedTexts() {
        List<CharSequence> selectedList = new ArrayList<>();
        for (CheckItem item : items) {
            if (item != null && item.isChecked()) {
                selectedList.add(item.getText());
            }
        }
        return selectedList;
    }

    /**
     * Positions come out in ascending list order.
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> selectedIndices = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CheckItem item = items.get(i);
            if (item != null && item.isChecked()) {
                selectedIndices.add(i);
            }
        }
        return selectedIndices;
    }

    /**
     * Within this class only copyFrom changes this flag from its default of true.
     */
    public boolean isAllowDeselect() {
        return allowDeselect;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }
}
