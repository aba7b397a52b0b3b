/*
 * Splits a '#'-separated name into a prefix, a label, a suffix and a list of tags; parse builds
 * and fills a new instance on each call.
 */
package com.pelrelio.model;

import java.util.ArrayList;
import java.util.List;

public class FileNameInfo {

    private String prefix;
    private String label;
    private List<String> tags;
    private String suffix;

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Needs at least one '#', or reading arr[1] throws. For example, "P#cam #A1#A2#S" gives prefix
     * "P", label "cam", suffix "S" and tags [A1, A2]. Because split drops trailing empty parts,
     * "P#L#" gives suffix "L". Any part starting with "A" becomes a tag, including the prefix or
     * suffix.
     */
    public static FileNameInfo parse(String str) {
        FileNameInfo info = new FileNameInfo();
        String[] arr = str.split("#");
        info.setPrefix(arr[0]);
        info.setLabel(arr[1].trim());
        info.setSuffix(arr[arr.length - 1]);
        List<String> tags = new ArrayList<>();
        for (String item : arr) {
            if (item.startsWith("A")) {
                tags.add(item);
            }
        }
        info.setTags(tags);
        return info;
    }
}
