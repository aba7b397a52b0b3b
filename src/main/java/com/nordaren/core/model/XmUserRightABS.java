/*
 * Holds a user's device-ownership summary as three plain ints, set through the constructor or
 * setters with no validation or derived logic.
 */
package com.nordaren.core.model;

public class XmUserRightABS {
    private int last_modify_time;
    /**
     * Both ownership fields are ints using 0 and 1, not booleans, so callers compare against 1.
     * Other values pass through unchecked.
     */
    private int has_iot_dev;    /* 0不拥有iot设备,1拥有iot设备 */
    private int has_ipc_dev;    /* 0不拥有ipc设备,1拥有ipc设备 */

    public XmUserRightABS() {
    }

    public XmUserRightABS(int last_modify_time, int has_iot_dev, int has_ipc_dev) {
        this.last_modify_time = last_modify_time;
        this.has_iot_dev = has_iot_dev;
        this.has_ipc_dev = has_ipc_dev;
    }

    public int getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(int last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public int getHas_iot_dev() {
        return has_iot_dev;
    }

    public void setHas_iot_dev(int has_iot_dev) {
        this.has_iot_dev = has_iot_dev;
    }

    public int getHas_ipc_dev() {
        return has_ipc_dev;
    }

    public void setHas_ipc_dev(int has_ipc_dev) {
        this.has_ipc_dev = has_ipc_dev;
    }
}
