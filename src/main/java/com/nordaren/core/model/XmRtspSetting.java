package com.nordaren.core.model;

/**
 * Description : rtsp
 */
public class XmRtspSetting {

    /**
     * Only state is public. The two reserved fields are package-private.
     */
    public int state;  //rtsp开关

    int reserve1;  //预留设置项

    int reserve2;
}
