/*
 * Describes one notice from a cloud service: a result code, a delay, the server, function and
 * operation it concerns, a display style, messages for two of the styles, and a URL with a flag on
 * whether to open it. Every field is an int or a String, so default Java serialization covers the
 * whole object. Fields are set through the ten-argument constructor or the setters and read back
 * unchanged, and nothing checks their ranges.
 */
package com.nordaren.core.model;

import java.io.Serializable;

public class XmCloudInformation implements Serializable {

    private int result_code;
    private int delay;
    private String server;
    private String function;
    private String operation;

    /**
     * Values for style. 0X1 to 0X4 are the same numbers 1 to 4 listed in the comment on the style
     * field, so either form can be compared against getStyle.
     */
    public final static int Style_dialog = 0X1;
    public final static int Style_point = 0X2;
    public final static int Style_text = 0X3;
    public final static int Style_none = 0X4;

    private int style; //1:弹出式    2:带提示点   3:文字提示    4:不提示
    private String style_1_msg; //优先级数组 4_super 3_chief 2_major 1_only 0_free
    private String style_3_msg; //优先级数组 7:刷新   6:网络   5:权限  4:下单  3:续费 2:错误 1:帮助
    private String URL;
    private int URL_set; //0:不打开   1:自动打开

    public XmCloudInformation() {
    }

    /**
     * Arguments are stored in the order given, with no check that style is one of the Style_*
     * values or that URL_set is 0 or 1.
     */
    public XmCloudInformation(int result_code, int delay, String server, String function, String operation, int style, String style_1_msg, String style_3_msg, String URL, int URL_set) {
        this.result_code = result_code;
        this.delay = delay;
        this.server = server;
        this.function = function;
        this.operation = operation;
        this.style = style;
        this.style_1_msg = style_1_msg;
        this.style_3_msg = style_3_msg;
        this.URL = URL;
        this.URL_set = URL_set;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getStyle_1_msg() {
        return style_1_msg;
    }

    public void setStyle_1_msg(String style_1_msg) {
        this.style_1_msg = style_1_msg;
    }

    public String getStyle_3_msg() {
        return style_3_msg;
    }

    public void setStyle_3_msg(String style_3_msg) {
        this.style_3_msg = style_3_msg;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public int getURL_set() {
        return URL_set;
    }

    public void setURL_set(int URL_set) {
        this.URL_set = URL_set;
    }


}
