/*
 * Groups the records, constants and callback interfaces the core layer exchanges with callers:
 * init, login, parameter and broadcast data, stream frames, IPC status and remote file records,
 * plus listeners for streams, playback, surfaces and PTZ images. Most nested classes are
 * public-field holders with no behavior. The only logic is XmBroadcastInfo packing a dotted IP
 * text through splitWithChar, and getLanguageCode looking tags up in MAP_LANG_TO_CODE.
 */
package com.nordaren.core.model;

import android.content.Context;
import android.text.format.Time;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 系统数据定义
 */
public class XmSysDataDef {

    //数据管理类的初始化数据
    public static class XmInitInfo {
        public boolean isPieces; //体验分离：true 为独立体验平台，false 为厂家平台

        public String MgrIp;   //管理ip信息

        //设备型号的具体的定义，此处定义为字符串数组，从上层维护。
        public String []DevModels;

        public int ppi; //厂商设置的DPI

        public boolean useIpv6;        //是否使用IPV6

        public Context mAppContext;    //存储上下文
    }

    //启动设备结构体。
    public static class XmDeviceStartedInfo {
        //网络类型定义
        public static final int PublicNetType = 0; //外网


        public static final int LocalNetType = 1; //内网

        /**
         * Expected to hold PublicNetType (0) or LocalNetType (1); nothing here checks the value.
         */
        public int playNetType; //设备播放的网络类型，外网还是内网

        public int playCameraId; //当前使用的摄像头id
    }

    //登录结构定义
    public static class XmLoginInfo {
        /*用户名*/
        public String username;

        /*用户的令牌信息*/
        public String token;

        /*用户密码：普通登录时使用*/
        public String psw;

        public int usertype; //登录时的用户类型

        public int localeLang; //地区语言设置

        //第三方登录方式
        public int thirdType;

        public int mTokenType;

        //用于较验登录时传入的数据
        public static final int UserType_IPC365 = 0;

        public static final int UserType_PELRELIO = 1;

        public static final int UserType_IPC360 = 2;

        public int platformType; //登录类型
    }

    //参数管理的信息
    public static class XmParamInfo {
        public int param_type;//参数的类型

        public String token;

        public int userid;

        public int customid;

        public String sessionid;

    }

    //广播信息结构定义
    public static class XmBroadcastInfo {
        public String ssid; //设备连接wifi的ssid
        public byte[] ssidBytes;
        public String psw;   //设备连接wifi的密码
        public byte[] pswBytes;
        public String keytype; //wifi的加密方式
        public String data; //分享设备后的中转信息
        /**
         * mgrIp is stored exactly as passed, while phoneIp is rebuilt from text in the full
         * constructor.
         */
        public long mgrIp; //注册服务器ip
        public String serverAddr;//注册服务器addr
        public String language;

        public long userid;//UID
        public long phoneIp; //手机ip
        public byte[] macAddr; //wifi的mac地址

        public int lengthOffset; // 用于做长度对齐处理的字段

        /**
         * Leaves every field at its default, so phoneIp and lengthOffset are 0 and all references
         * are null.
         */
        public XmBroadcastInfo() {

        }

        /**
         * A supplied ssidBytes takes priority over ssid, so raw bytes can be passed as they are.
         * Otherwise ssid, and psw in every case, are encoded as UTF-8. Any encoding failure leaves
         * both byte fields null.
         */
        public XmBroadcastInfo(String ssid, byte[] ssidBytes, String psw, String keytype, String data, String phoneIp, long mgrIp, String serverAddr, String language, long userid, byte[] macAddr) {
            this.ssid = ssid;
            this.psw = psw;
            try {
                if (ssidBytes == null) {
                    ssidBytes = (ssid != null ? ssid.getBytes("UTF-8") : null);
                }
                byte[] pswTemp = (psw != null ? this.psw.getBytes("UTF-8") : null);
                this.ssidBytes = ssidBytes;
                this.pswBytes = pswTemp;
            } catch (Exception e) {
                this.ssidBytes = null;
                this.pswBytes = null;
            }
            this.keytype = keytype;
            this.data = data;
            this.mgrIp = mgrIp;
            this.serverAddr = serverAddr;
            this.language = language;
            this.userid = userid;
            this.phoneIp = 0;
            // The text needs at least four decimal parts. Fewer throws IndexOutOfBoundsException,
            // a non-number throws NumberFormatException, and parts past the fourth are ignored.
            List<String> items = splitWithChar(phoneIp,'.');

            // Each part is OR-ed into the low eight bits before the next eight-bit shift, so each
            // is expected to lie in 0 to 255.
            this.phoneIp |= Integer.valueOf(items.get(0));
            this.phoneIp <<= 8;
            this.phoneIp |= Integer.valueOf(items.get(1));
            this.phoneIp <<= 8;
            this.phoneIp |= Integer.valueOf(items.get(2));
            this.phoneIp <<= 8;
            this.phoneIp |= Integer.valueOf(items.get(3));


            this.macAddr = macAddr;

            // This constructor always sets lengthOffset to zero.
            this.lengthOffset = 0;
        }

        /**
         * Splits on every occurrence of the character without regex and keeps empty pieces,
         * including leading and trailing ones. "a..b" gives [a, , b], "" gives one empty string,
         * and a null str throws.
         */
        public static List<String> splitWithChar(String str ,char a) {
            List<String> result = new ArrayList<String>();
            String temp = new String();

            for(int i = 0;i<str.length();i++){
                if(str.charAt(i) != a){
                    temp += String.valueOf(str.charAt(i));
                }else{
                    result.add(temp);
                    temp = new String();
                }
            }
            result.add(temp);

            return result;
        }
    }

    //接口定义
    //流请求回调接口
    public interface XmPlayStreamCallback {
        //是否需要输出流，返回值false，不需要输出，不回调
        public boolean isNeedStreamCallback(XmPlayStreamInfo playStreamInfo);

        //是否是视频流判断接口
        public boolean isVedioNeedSoftDecoder(XmPlayStreamInfo playStreamInfo);

        //设备流的Callback接口，返回true输出成功，
        // 返回false输出失败
        public boolean onPlayStreamCallback(XmPlayStreamInfo playStreamInfo);

        //是否需要回调给上层
        public boolean isReadyToCallback(int n_SynId);
    }

    //流类型定义
    public static class XmPlayStreamInfo {
        /**
         * streamCategory takes one of these five values, 0 to 4.
         */
        public static final int RealCategory = 0;
        public static final int RcdCategory = 1;//录像类型
        public static final int FileCategory = 2;//云文件
        public static final int JpgCategory_file = 3;
        public static final int JpgCategory_stream = 4;


        /**
         * streamType values are not contiguous: PCM audio is 3, declared further down, and JPG
         * image is 8.
         */
        public static final int VedioStreamIFrame = 0;

        public static final int VedioStreamPFrame = 1;

        public static final int AudioStreamFrame = 2;

        public static final int ImageStreamJPG = 8;

        /**
         * 音频PCM帧
         */
        public static final int AudioStreamPCMFrame = 3;

        /**
         * encryptType values: 0 NoEncrypt, 1 Encrypted, 2 Decrypted.
         */
        public static final int Encrypted = 1;

        public static final int Decrypted = 2;

        public static final int NoEncrypt = 0;

        public int useRtsp;

        public int streamType;//具体类型

        public int fps;

        public int width;

        public int height;

        public int streamCategory;//0=一般视频，1=录像文件，2=云文件

        public int buffersize;

        public byte[] buff;

        public int encryptType;

        public int synId;

        public String jpgFilename;

        public byte[] sps;

        public byte[] pps;

        /**
         * Starts null until a caller assigns it.
         */
        public ByteBuffer byteBuffer = null;//备用直接内存

        public byte[] headbuff;
        public float mCenterX;//图片中心点坐标X
        public float mCenterY;//图片中心点坐标Y
        public float mRadius;//半径
        public int mTilt;//图片倾斜的校正系数

    }

    //ipc状态数据回调
    public interface XmIPCStatusCallback {
        void onGetIPCStatus(XmIPCStatus status);
    }

    //ipc状态定义
    public static class XmIPCStatus {
        /**
         * status takes these three values. ConnectMgrSuc (1) matches the field's note for a
         * successful registration-server connection.
         */
        public static final int ConnectWifiSuc = 0;
        public static final int ConnectMgrSuc = 1;
        public static final int ConnectMgrFai = 2;

        public String mac;

        public int status;//1=连接注册服务器成功

        public int err;

        public int reserve1;

        public int reserve2;
    }

    //查询文件结构定义
    public static class XmRemoteFileInfo {
        /**
         * 文件名
         */
        public String fileName;
        /**
         * 开始的时间
         */
        public Time startTime;
        /**
         * 结束的时间
         */
        public Time endTime;
        /**
         * 该文件的大小
         */
        public int fileSize;

        @Override
        public String toString() {
            // startTime and endTime print through Time.toString, and null fields print as null.
            return "XmRemoteFileInfo{" +
                    "fileName='" + fileName + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", fileSize=" + fileSize +
                    '}';
        }
    }

    //播放时间位置回调接口
    public interface XmPlaybackPosCallback {
        void onPlaybackPos(int position);
    }

    // 通知外界可以进行buffer更新
    public interface XmSurfaceAvailable {
        void onYUVFrameAvailable();
    }

    //多surface画布绑定定义
    public interface XmSurfaceQuery {
        //具体回调函数
        public Surface querySurface(int width, int height); //传入宽高之后，期望得到一个对应的surface

        //验证surface是否有效
        public void validSurface(Surface sur);
    }

    public interface OnXmPTZImageDownloadListener {
        void onPTZImageDownloadSuc(byte[] buff, byte[] headbuff);

        void onPTZImageDownloadFai();

        void onPTZImageDownloadPos(int position);

        void onPTZImageSecurityErr(XmSecurityEvent xmSecurityEvent);
    }

    public static class XmTestInfo {

        //基本数据回调
        public String mstr;

        public int mint;

        public short mshort;

        public long mlong;

        /**
         * A shared static field preset to 1001. toString lists only instance fields, so it never
         * appears there.
         */
        public static long mStaticLong = 1001L;

        public char mchar;

        public byte mbyte;

        public boolean mbool;

        public float mfloat;

        public double mdouble;

        //静态函数情况
        public static void testStaticCbFunc(String str) {

        }

        public void testCbFunc(String str) {

        }

        public void testCbObjFunc(XmLoginInfo loginInfo) {

        }

        @Override
        public String toString() {
            return "XmTestInfo{" +
                    "mstr='" + mstr + '\'' +
                    ", mint=" + mint +
                    ", mlong=" + mlong +
                    ", mshort=" + mshort +
                    ", mchar=" + mchar +
                    ", mbyte=" + mbyte +
                    ", mbool=" + mbool +
                    ", mfloat=" + mfloat +
                    ", mdouble=" + mdouble +
                    '}';
        }
    }

    /**
     * Maps exact, case-sensitive language tags to codes 0 to 34, thirty-five entries in all.
     * "zh-Hant" must match as written, so "zh-TW" or "EN" find no entry. Double-brace
     * initialization builds it as an anonymous HashMap subclass, and any caller can modify or
     * replace this public non-final field.
     */
    public static HashMap<String, Integer> MAP_LANG_TO_CODE = new HashMap<String, Integer>() {{
        put("zh", 0);//中文
        put("en", 1);//英文
        put("ja", 2);//日文
        put("pt", 3);//葡萄牙
        put("ko", 4);//韩文
        put("es", 5);//西班牙
        put("it", 6);//意大利
        put("ru", 7);//俄罗斯
        put("de", 8);//德语
        put("fr", 9);//法语
        put("zh-Hant", 10);//繁体中文
        put("ar", 11);//arabic语
        put("pl", 12);//波兰语
        put("ms", 13);//马来文
        put("th", 14);//泰文
        put("vi", 15);//越南
        put("id", 16);//印度尼西亚语
        put("fil", 17);//菲律宾语
        put("ro", 18);//罗马尼亚语
        put("nl", 19);//荷兰语
        put("sv", 20);//瑞典
        put("da", 21);//丹麦语
        put("no", 22);//挪威
        put("fi", 23);//芬兰
        put("el", 24);//希腊
        put("hu", 25);//匈牙利
        put("cs", 26);//捷克
        put("hr", 27);//克罗地亚
        put("ca", 28);//加泰罗尼亚
        put("sk", 29);//斯洛伐克
        put("uk", 30);//乌克兰
        put("he", 31);//希伯来语
        put("tr", 32);//土耳其
        put("hi", 33);//印地语
        put("bn", 34);//孟加拉语
    }};

    /**
     * Unknown tags fall back to 1, the English code: "fr" gives 9 and "xx" gives 1. HashMap.get
     * accepts null, so a null tag also returns 1 rather than throwing.
     */
    public static int getLanguageCode(String language) {
        Integer languageCode = MAP_LANG_TO_CODE.get(language);
        if (languageCode == null) {
            languageCode = 1;
        }
        return languageCode;
    }

    public interface OnXmPTZUnionStateListener {
        public void onPTZPicUnionOver();

        public void onPTZPicInputOver();

        public void onPTZNoNextPoint();
    }
}
