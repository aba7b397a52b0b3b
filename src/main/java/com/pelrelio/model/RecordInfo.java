/*
 * Holds one record's title, path, extra text and pixel width and height, exposed both as public
 * fields and through accessors.
 */
package com.pelrelio.model;

public class RecordInfo {

    public String title;
    public String path;
    public String extra;
    public int height;
    public int width;
    /**
     * Package-private with a setter but no getter, so only code in this package can read it.
     */
    boolean selected;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getExtra() {
        return extra;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
