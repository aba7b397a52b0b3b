/*
 * Rows report a type, Group (code 0) or Item (code 1); the adapter picks a layout by it.
 */
package com.pelrelio.widget.list;

public abstract class ListItem {
    public enum ItemType {
        Group(0),
        Item(1);

        private int code;
        ItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public abstract ItemType getType();
}
