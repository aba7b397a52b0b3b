/*
 * Lists the codes that identify which started activity a result belongs to. They cover lamp and
 * IoT settings, the device binding and network configuration steps, base stations, alarm and RTSP
 * settings, country choice and 4G binding.
 */
package com.pelrelio.activity.request;

/**
 * <p>
 * RequestCode
 * <p>
 * Activity requestCode 定义类
 * 
 */
public enum RequestCode {
	/**
	 * Constants are told apart only by name and position, so adding one in the middle shifts the
	 * ordinal of every constant after it.
	 */
	REQUEST_DEFAULT,
	REQUEST_BASE_STARTUP,
	REQUEST_LAMP_SETTING,
	REQUEST_LAMP_SCHEDULERS,
	REQUEST_LAMP_ONE_SCHEDULER,
	REQUEST_LAMP_WAKEUP,

	REQUEST_BIND_CHOOSE_DEVICE_TYPE,
	REQUEST_BIND_CHOOSE_WAY,
	REQUEST_BIND_SCAN_CHOOSE_WAY,
	/** 绑定流程中的有线第一步搜索设备 */
	REQUEST_BIND_WIRE_SEARCH_DEVICE,
	/** 绑定流程中的手动智能设置WIFI */
	REQUEST_SMART_CONFIG_MANUAL,
	/** 绑定流程中的配置网络流程中界面搜索设备 */
	REQUEST_BIND_PROCESS,
	/** 绑定流程中的手动添加所选设备详情 */
	REQUEST_BIND_MANUAL_DETAIL,
	REQUEST_IOT_CONTROL,
	REQUEST_DELETE_CLOUD_ALARM,
	REQUEST_SMART_SOCKET,

	/** 手动添加设备列表 */
	REQUEST_BIND_MANUAL,
	REQUEST_BIND_SELECT_BASE_STATION,
	/** 使用xbase音响配网 第一步，选择ipc类型*/
	REQUEST_VOICE_ACCESS_IPC_TYPE_SELECT,
	/** 使用xbase音响配网 第一步，选择配网方式*/
	REQUEST_VOICE_ACCESS_TYPE,
	/** 随身wifi设置界面 */
	REQUEST_SMART_SWITCH,
	REQUEST_BASE_STATION_SEARCH_SUB,
	REQUEST_BASE_STATION_BIND,
	/** 设置rtsp的界面 */
	REQUEST_SETTING_RTSP,
	/**设置组合报警*/
	REQUEST_SETTING_COMBINE_ALARM,
	/**低电量报警*/
	REQUEST_SETTING_LOWPOWER_ALARM,
	/**设备onvif密码修改完成跳转页面*/
	REQUEST_SETTING_ONVIF_CHANGE_PWD,
    /**选择国家区域界面*/
    REQUEST_COUNTRY_CHOICE,
    /**4G添加设备界面*/
    REQUEST_4G_BIND_ACTIVITY
}
