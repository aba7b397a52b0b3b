/*
 * Carries one error report: an operation category (`errId`), an error code (`errCode`) and a text
 * description. The ERR_ID_* constants name operations, the ERR_NO_* and similar constants name
 * failure codes, and the ERR_DISCRIBE_* strings give stock descriptions. Ids and codes are
 * separate numbering spaces that overlap in places. A number's meaning therefore depends on which
 * field holds it.
 */
package com.nordaren.core.model;

public class XmErrInfo {
	/**
	 * The int constants below widen to long when stored here or compared, so `errId ==
	 * ERR_ID_LOGIN` needs no cast.
	 */
	public long errId;         /*方法类别*/
	public long errCode;       /*错误码*/
	public String discribe;    /*描述*/
	/**
	 * Zero ids and codes match none of the constants in this class.
	 */
	public XmErrInfo()
	{
		errId = 0;
		errCode = 0;
		discribe = null;
	}
	/**
	 * Stores the arguments as given; nothing checks that they are among the defined constants.
	 */
	public XmErrInfo(long id, long code, String info)
	{
		errId = id;
		errCode = code;
		discribe = info;
	}

	/**
	 * For example, `new XmErrInfo(103, 11501, null)` prints `[errid:103 errcode:11501
	 * discribe:null]`.
	 */
	public String toString() {
		return "["+"errid:"+errId+" errcode:"+errCode+" discribe:"+discribe+"]";
	}

	//推流任务已经运行
	public static final String  ERR_DISCRIBE_ALREADY_RUNNING	= "task already running!!" ;
	//使用推流功能时必须要登录
	public static final String	ERR_DISCRIBE_HAVE_NOT_LOGIN		= "you must login first!!";
	//推流功能的状态不对 比如停止了某一路推流 但是之前并没有推流
	public static final String	ERR_DISCRIBE_ILLEGAL_STATE		= "illegal state!!";
	//手机没有足够的可用内存 或者填写的发送本地文件路径是空的或者不存在
	public static final String	ERR_DISCRIBE_NO_MEMERY			= "have no enough memory in your phone or error path!!";

    //请求参数出错
    public static final int ERR_PARAM_ERR =-101;
    //场景重定位结果失败
    public static final int ERR_ID_Relocate =-100;

	//初始化
	public static final int ERR_ID_INIT 					= 100 ;

	//搜索文件
	public static final int ERR_ID_SEARCH_FILE 			= 101 ;

	//获取设备列表
	public static final int ERR_ID_GET_DEVICES 			= 102 ;

	//登陆
	public static final int ERR_ID_LOGIN 			= 103 ;

	//登出
	public static final int ERR_ID_LOGOUT 			= 104 ;

	//管理机登陆
	public static final int ERR_ID_MGR_SIGNIN			= 105 ;

	//在线查询
	public static final int ERR_ID_ONLINE_QUERY			= 106 ;

	//本地锁
	public static final int ERR_ID_PLAYBACK_LOCK			= 107 ;

	//本地解锁
	public static final int ERR_ID_PLAYBACK_UNLOCK	 			= 108 ;

	//开始回放
	public static final int ERR_ID_PLAYBACK_PLAY				= 109 ;

	//实时锁
	public static final int ERR_ID_REAL_LOCK					= 110 ;

	//实时解锁
	public static final int ERR_ID_REAL_UNLOCK					= 111 ;

	//实时流播放
	public static final int ERR_ID_REAL_PLAY	  				= 112 ;

	//实时流停止
	public static final int ERR_ID_REAL_STOP	  				= 113 ;

	//实时流码流切换
	public static final int ERR_ID_REAL_SWITCH_STREAM	  		= 114 ;


	//重置密码(旧模块用)
	public static final int ERR_ID_RESET_PSW		= 115 ;
	//重置密码(新)
	public static final int ERR_ID_RESET_PSW_EX		= 116 ;
	/**
	 * Operation ids keep counting up by one from 100 through 156.
	 */
	public static final int ERR_ID_GetVerifyCode		= 117 ;
	public static final int ERR_ID_CheckVerifyCode		= 118 ;
	public static final int ERR_ID_CheckAccountExist		= 119 ;
	public static final int ERR_ID_RegisterAccount		= 120 ;
	public static final int ERR_ID_AlarmPicDownload		= 121 ;
	public static final int ERR_ID_TalkState			    = 122 ;
	public static final int ERR_ID_CtrlTalk			    = 123 ;
	public static final int ERR_ID_SendTalkData			= 124 ;
	public static final int ERR_ID_CtrlBright			= 125 ;
	public static final int ERR_ID_Brightness			= 126 ;

	/**
	 * Continues the run at 127 with no gaps.
	 */
	public static final int ERR_ID_GetVolume			= 127 ;
	public static final int ERR_ID_SetVolume			= 128 ;
	public static final int ERR_ID_GetWifi			    = 129 ;
	public static final int ERR_ID_GetTFCard			= 130 ;
	public static final int ERR_ID_GetTimezone			= 131 ;
	public static final int ERR_ID_SetTimezone			= 132 ;
	public static final int ERR_ID_GetLanguage			= 133 ;
	public static final int ERR_ID_SetLanguage			= 134 ;
	public static final int ERR_ID_GetAlarmSwitch		= 135 ;
	public static final int ERR_ID_SetAlarmSwitch		= 136 ;
	public static final int ERR_ID_ModifyDevname		= 137 ;
	public static final int ERR_ID_GetBindstate		    = 138 ;
	public static final int ERR_ID_GetCameraId		    = 139 ;
	public static final int ERR_ID_GetUuidBySsid		    = 140 ;
	public static final int ERR_ID_ShareDev		        = 141 ;
	public static final int ERR_ID_DeleteShareDev		= 142 ;
	public static final int ERR_ID_DeleteDev		    = 143 ;
	public static final int ERR_ID_GetAppVersion		    = 144 ;
	public static final int ERR_ID_GetDeviceVersion		    = 145 ;
	public static final int ERR_ID_LoginDemoAccount		    = 146 ;
	public static final int ERR_ID_BindDev		    = 147 ;
	public static final int ERR_ID_StartUpgrade		    = 148 ;
	public static final int ERR_ID_StopUpgrade		    = 149 ;
	public static final int ERR_ID_SetInstallState		    = 150 ;
	public static final int ERR_ID_GetInstallState		    = 151 ;
	public static final int ERR_ID_GetDevUsers		    = 152 ;

	/**
	 * Last of the unbroken run that starts at 100.
	 */
	public static final int ERR_ID_Capture		    = 153 ;
	public static final int ERR_ID_SetMotionParam		    = 154 ;
	public static final int ERR_ID_GetMotionParam		    = 155 ;
	public static final int ERR_ID_PTZ		    = 156 ;


	/**
	 * No id is defined between 157 and 162; numbering resumes here at 163.
	 */
	public static final int ERR_ID_Calibrate		    = 163 ;
	public static final int ERR_ID_Reboot		    = 164 ;
	public static final int ERR_ID_SET_SECURITY		    = 165 ;
	public static final int ERR_ID_CHECKJPG		    = 166 ;
	public static final int ERR_ID_GETCONFIGALL		    = 167 ;
	public static final int ERR_ID_SETENCRYPTION		    = 168 ;
	public static final int ERR_ID_DECRYPTIONFILE		    = 169 ;
	public static final int ERR_ID_CHECKFILE		    = 170 ;
	public static final int ERR_ID_FORMATTFCARD		    = 171 ;
	public static final int ERR_ID_GETENCRYPTION		    = 172 ;

	/**
	 * Continues at 173 through 181 without gaps.
	 */
	public static final int ERR_ID_SETPTZTRACK		    = 173 ;
	public static final int ERR_ID_GETPTZTRACK		    = 174 ;
	public static final int ERR_ID_SETPTZTGUARD		    = 175 ;
	public static final int ERR_ID_GETPTZTGUARD		    = 176 ;
	public static final int ERR_ID_SETAP                    = 177 ;
	public static final int ERR_ID_SETLMPARAM               = 178 ;
	public static final int ERR_ID_GETLMPARAM               = 179 ;
	public static final int ERR_ID_SETRECRRDTIME               = 180 ;
	public static final int ERR_ID_GETRECRRDTIME               = 181 ;


	/**
	 * 182 and 183 follow directly on 181.
	 */
	public static final int ERR_ID_GetVersion		    = 182 ;
	public static final int ERR_ID_GetFwParams		    = 183 ;

	public static final int ERR_ID_GetLocalNetType		    = 184 ;
	public static final int ERR_ID_SetRecordStorageLocation		    = 185 ;
	public static final int ERR_ID_GetRecordStorageLocation		    = 186 ;
	public static final int ERR_ID_MakeSeverPublishOrderToIPC		    = 187 ;
	public static final int ERR_ID_DownCloud		    = 188 ;
	public static final int ERR_ID_GetTrackState		    = 189 ;
	public static final int ERR_ID_SetTrackState		    = 190 ;
	public static final int ERR_ID_GetCloudOrder		    = 191 ;
	
	/**
	 * This block runs 192 through 197, the highest operation id.
	 */
	public static final int ERR_ID_SetIPCledCommomparas		    = 192 ;
	public static final int ERR_ID_GetIPCledCommomparas		    = 193 ;
	public static final int ERR_ID_GetDeviceNetConfig		    = 194 ;
	public static final int ERR_ID_SetDeviceNetConfig		    = 195 ;
	public static final int ERR_ID_GET_Camera_Info       	= 196 ;
	public static final int ERR_ID_GetDeviceApInfo           = 197 ;

	//播放实时视频异常
	public static final int ERR_EXCEPTION 					= 900001 ;

	//之前开始的任务没有结束 不能开始新的任务
	public static final int ERR_NO_TASK_ALREADY_RUNNING = 500001 ;

	//推流库还未初始化 没有分配内存进行请求
	public static final int ERR_NO_NOT_INITED = 500002 ;


	/**
	 * Sits in the six-digit 5000xx family with 500001, 500002 and 500004 to 500009.
	 */
	public static final int ERR_NO_SAME_SERVERCODE = 500003 ;
	//未找到IPC
	public static final int ERR_NO_NOTFOUND_DEV           = 500004;
	/**
	 * Continues the 5000xx family in order after 500004.
	 */
	public static final int ERR_NO_NOSDKMETA              = 500005;
	public static final int ERR_NO_VERIFY_LIMIT           = 500006;
	public static final int ERR_NO_PTZ_PATH_ERR         = 500007;
	//添加失败
	public static final int ERR_NO_PTZ_EXEC_ERR         =500008;
	//正在添加
	public static final int ERR_NO_PTZ_EXEC_ALREADY_RUNING   =  500009;
	//请求发射时 传入的url为空或者无法解析 ip没有连通性
	public static final int ERR_NO_HAVE_NO_MEMERY 			= 600010 ;
	//请求发射时 传入的路径没有创建文件的权限
	public static final int ERR_NO_CREATE_FILE 			    = 600011 ;
	//设置的分段时间<5
	public static final int ERR_NO_RECORD_TIME_TOO_SHORT    = 600012;
	//没找到SD卡
	public static final int ERR_NO_HAVE_NO_TFCARD           = 600013;
	//操作万兆云之前必须要登录
	public static final int ERR_NO_HAVE_NOT_LOGIN	= 5000010 ;

	//当前用户加锁状态，操作无权限
	public static final int ERR_NO_BIND_CHECK_ERR	= 500010 ;
	/**
	 * These two are five-digit values, separate from the six-digit 6000xx codes above.
	 */
	public static final int ERR_DownCloud_NO_FILE	= 60001 ;
	public static final int ERR_DownCloud_credential_ERR	= 60002 ;
	
	//设备正在升级
	public static final int ERR_NO_IPC_UPGRADEING= 11508 ;
	
	//LAN设备MAC不同
	public static final int ERR_NO_LAN_IPC_MAC_DIFFERENT= 100008 ;
	//LAN设备无IP
	public static final int ERR_NO_LAN_IPC_CANNOT_ACCESS= 100007 ;
	//云服务无设备信息
	public static final int ERR_NO_DEVICE_OFFLINE = 12005 ;
	//不支持,比如切换码流.
	public static final int ERR_NO_NOTSUPPORT= 11509 ;
	/**
	 * Five digits, so it is not part of the six-digit 5000xx family.
	 */
	public static final int ERR_NO_DEVICE_NOT_EXIST= 50001 ;
	//分享失败
	public static final int ERR_NO_SHARE_TO_OWNER= 416 ;
	/**
	 * Share failures occupy 416 to 418 in order.
	 */
	public static final int ERR_NO_SHARE_COUNT_LIMIT= 417 ;
	public static final int ERR_NO_SHARE_NOT_OWNER= 418 ;
	//player安全验证失败，需默认密钥
	public static final int ERR_NO_PLAER_SECURITY_DEFAULT_NEED= 100001 ;
	//player安全验证失败，默认密钥错误
	public static final int ERR_NO_PLAER_SECURITY_DEFAULT_ERR= 100002 ;
	//player安全验证失败，需自定义密钥
	public static final int ERR_NO_PLAER_SECURITY_CUSTOM_NEED= 100003 ;
	//player安全验证失败，自定义密钥错误
	public static final int ERR_NO_PLAER_SECURITY_CUSTOM_ERR= 100004 ;
	//player安全验证失败，数据签名错误
	public static final int ERR_NO_PLAER_SECURITY_DATA_ERR= 100005 ;

    /**
     * 102 and 104 equal `ERR_ID_GET_DEVICES` and `ERR_ID_LOGOUT`, so these codes are only distinct
     * when read from `errCode`.
     */
    public static final int ERR_NO_USER_NOTEXIST		    = 102 ;
	public static final int ERR_NO_USER_KEYERR		    = 104 ;
	/**
	 * 1201 sits apart from the 1203 and 1206 session codes at the end of the class.
	 */
	public static final int ERR_NO_USER_LOGINREPEAT		    =1201 ;
	/**
	 * Permission and feature denial take 40002 and 40003; 40004 follows them.
	 */
	public static final int ERR_NO_PERMISSION_DENIED		    = 40002 ;
	public static final int ERR_NO_FEATURE_DENIED		    = 40003 ;
	/**
	 * Follows the player security block 100001 to 100005; the LAN codes 100007 and 100008 come
	 * next.
	 */
	public static final int ERR_NO_PLAYER_FILE_ERR		    = 100006 ;
	public static final int ERR_NO_PLAYID_ERROR		    = 40004 ;
	/**
	 * The verify-code codes run 800 to 802.
	 */
	public static final int ERR_NO_USER_SEND_VERIFYCODE		= 800 ;
	//验证码为空
	public static final int ERR_NO_USER_VERIFYCODE_NULL		= 801 ;
	//验证码错误
	public static final int ERR_NO_USER_VERIFYCODE_WRONG		= 802 ;
	//初始化时未请求到发现使用的IP地址
	public static final int ERR_NO_INIT_PARSEIP		    = 30001 ;
	//设备初始化之后必须登陆之后才可以使用
	public static final int ERR_NO_ILLEGAL_STATE		    = 500000 ;
	/**
	 * Parameter errors use 14000, distinct from `ERR_PARAM_ERR` (-101).
	 */
	public static final int ERR_NO_ILLEGAL_PARAM		    = 14000 ;


	/**
	 * Socket failures run 12000 to 12003. 12005 is defined elsewhere in this class and is not part
	 * of this group.
	 */
	public static final int ERR_NO_SOCKET_CREATE		    = 12000 ;
	public static final int ERR_NO_SOCKET_CONNECT		    = 12001 ;
	public static final int ERR_NO_SOCKET_BIND 		= 12002 ;
	public static final int ERR_NO_SEND_FAILED = 12003 ;
	/**
	 * 13000 stands alone in its thousand.
	 */
	public static final int ERR_NO_DATA_NOMATCH =13000 ;
	//控制图片下载错误
	public static final int ERR_NO_PICDOWNING	= 16000;
	/**
	 * Timeout is 15000; the picture-download code is 16000.
	 */
	public static final int ERR_NO_TIMEOUT		    = 15000 ;

	//和MGR通道连接失败
	public static final int ERR_NO_MGR_NOLINK		    = 11501 ;
	/**
	 * Fills 11502 in the 11501 to 11509 link and device-state block.
	 */
	public static final int ERR_NO_VIDEO_NOLINK		    = 11502 ;
	//MGR未上报IPC地址
	public static final int ERR_NO_IPC_NOIP		    = 11505 ;
    //通MGR道连接失败
	public static final int ERR_NO_IPC_NOLINK		    = 11503 ;
    //通MGR道连接已断开
	public static final int ERR_NO_IPC_CONN		    = 11506 ;
	/**
	 * 11504 and 11507 complete the block, with 11508 and 11509 defined above.
	 */
	public static final int ERR_NO_LOGIN_NOLINK		= 11504 ;
	public static final int ERR_NO_LOGIN_CONN		= 11507 ;
	//IOT信令通道会话错误
	public static final int ERR_NO_IOT_SESSION_ERROR		= 1206;
	//摄像头信令通道会话错误
	public static final int ERR_NO_CAMERA_SESSION_ERROR		= 1203;
}
