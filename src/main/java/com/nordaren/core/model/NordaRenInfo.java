/*
 * Holds one device record as a mutable bean: an integer id and type, serial, parameter string,
 * name, password, a management server address kept as an int, a login server code and the not_used
 * string. The nine-argument constructor fills every field at once. The no-argument one leaves ints
 * at 0 and strings null for the setters to fill. Getters and setters pass values straight through
 * with no checks, and toString prints all fields.
 */
package com.nordaren.core.model;

public class NordaRenInfo {


    private  int  device_id	;
    private String  device_sn	;
    private String  device_params ;   //  0 通用配置
                                      //  1 海思板卡编辑服务器地址的配置 68字节。
    private  String  device_name ;
    private	String  device_passwd	;
    /**
     * The address is held as a single int, and nothing in this class converts it to or from dotted
     * form, so whoever writes and reads it must agree on how it is packed.
     */
    private	int   manage_server_ip ;
    private String	login_server_code ;
    private String	not_used ;
    private int device_type ;

    public int getDevice_id() {
        return device_id;
    }

    public NordaRenInfo() {
    }

    /**
     * Arguments map one to one onto the fields in declaration order and are stored as given, with
     * no validation, so null strings stay null.
     */
    public NordaRenInfo(int device_id, String device_sn, String device_params, String device_name, String device_passwd, int manage_server_ip, String login_server_code, String not_used, int device_type) {
        this.device_id = device_id;
        this.device_sn = device_sn;
        this.device_params = device_params;
        this.device_name = device_name;
        this.device_passwd = device_passwd;
        this.manage_server_ip = manage_server_ip;
        this.login_server_code = login_server_code;
        this.not_used = not_used;
        this.device_type = device_type;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_params() {
        return device_params;
    }

    public void setDevice_params(String device_params) {
        this.device_params = device_params;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_passwd() {
        return device_passwd;
    }

    public void setDevice_passwd(String device_passwd) {
        this.device_passwd = device_passwd;
    }

    public int getManage_server_ip() {
        return manage_server_ip;
    }

    public void setManage_server_ip(int manage_server_ip) {
        this.manage_server_ip = manage_server_ip;
    }

    public String getLogin_server_code() {
        return login_server_code;
    }

    public void setLogin_server_code(String login_server_code) {
        this.login_server_code = login_server_code;
    }

    public String getNot_used() {
        return not_used;
    }

    public void setNot_used(String not_used) {
        this.not_used = not_used;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    @Override
    public String toString() {


        // Starts with the class name and three spaces, then labels every field by name, in
        // declaration order, separated by commas.
        return "NordaRenInfo" +"   "  +
                "device_id:" + device_id +
                ", device_sn:" + device_sn +
                ", device_params:" + device_params +
                ", device_name:" + device_name +
                ", device_passwd:" + device_passwd +
                ", manage_server_ip:" + manage_server_ip +
                ", login_server_code:" + login_server_code +
                ", not_used:" + not_used +
                ", device_type:" + device_type ;
    }
}
