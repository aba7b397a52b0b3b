/*
 * Holds a temporary cloud storage credential for one device and user: provider id, a bucket/file
 * path, an access key pair and session token, the start and end times of the recordings it covers,
 * its expiry time, and the host, region and server used for calls. It moves between Android
 * components as a Parcelable. writeToParcel writes it out, and the Parcel constructor that CREATOR
 * calls reads it back, both in one fixed order. getFileBucketName and getFileName derive their
 * results from aws_file_path alone.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 云端凭证信息
 * Cloud credential information
 */
public class XmCloudCredentialInfo implements Parcelable {

    int  device_id	 ; //{ 				// 	所在设备的id  Device ID
    int   user_id ;//{						// 用户的id address
    int   cloud_provider_id;//	int readonly  云服务提供商id 不可设置
    String aws_file_path;//	云端文件路径。//cloud file path.

    String    access_key_id	  ;//	临时凭证的key;   //Temporary AccessKeyID
    String   secret_access_key  ;//	临时凭证的secret; //Temporary AccessKeySecret
    String    session_token  ; //	临时凭证的token   //Temporary AccessKeyToken

    int  effective_video_start_time ;//	录像的最早时间  //Earliest time of the record
    int  effective_video_end_time  ;//	录像的最晚时间   //The latest time of the recording
    int  credential_lose_time	   ;//凭证过期时间		//Certificate expiration time

    String host;//接口使用的域名,OSS和AWS的需要；
    String region;//OSS需要；
    String server;//接口使用的主雍；

    public XmCloudCredentialInfo(){}
    public int getUser_id(){
        return  user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getCredential_lose_time() {
        return credential_lose_time;
    }

    public void setCredential_lose_time(int credential_lose_time) {
        this.credential_lose_time = credential_lose_time;
    }

    public String getAws_file_path() {
        return aws_file_path;
    }

    public void setAws_file_path(String aws_file_path) {
        this.aws_file_path = aws_file_path;
    }

    public String getAccess_key_id() {
        return access_key_id;
    }

    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public String getSecret_access_key() {
        return secret_access_key;
    }

    public void setSecret_access_key(String secret_access_key) {
        this.secret_access_key = secret_access_key;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    /**
     * 获取桶名称
     */
    public String getFileBucketName(){

        // A null or empty path gives an empty string before any split is tried.
        if(TextUtils.isEmpty(aws_file_path)){
            return "";
        }
        // String.split drops trailing empty pieces, so "bucket/" yields one piece and falls
        // through to the whole path, while "/file" yields two pieces with an empty bucket.
        String [] p=aws_file_path.split("/");

        // Only a path with exactly two pieces is treated as bucket/file: "clips/a.mp4" gives
        // "clips", while "a/b/c" has three pieces and returns the full path unchanged.
        if(p.length==2){

            return p[0];
        }
        return aws_file_path;
    }
    /**
     * 获取文件名称
     */
    public String getFileName(){
        if(TextUtils.isEmpty(aws_file_path)){
            return "";
        }
        // Splits the path the same way as getFileBucketName, so the two methods always agree on
        // whether a path counts as bucket/file.
        String [] p=aws_file_path.split("/");

        // "clips/a.mp4" gives "a.mp4". Any other piece count returns the full path, so the caller
        // then gets the same string from both methods.
        if(p.length==2){
            return p[1];
        }
        return aws_file_path;
    }


    @Override
    public String toString() {
        // Covers the ids, path, key fields, time window and expiry, but not host, region or
        // server.
        return "userid:"+user_id+"==cloud_provider_id:"+cloud_provider_id+"==device_id:"+device_id+"==aws_file_path:"+aws_file_path+"==access_key_id:"+access_key_id+"==secret_access_key:"+secret_access_key+"==+session_token:"+session_token+"==effective_video_start_time:"+effective_video_start_time+"==effective_video_end_time:"+effective_video_end_time+"==credential_lose_time:"+credential_lose_time;

    }

    public int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    public int getEffective_video_start_time() {
        return effective_video_start_time;
    }

    public void setEffective_video_start_time(int effective_video_start_time) {
        this.effective_video_start_time = effective_video_start_time;
    }

    public int getEffective_video_end_time() {
        return effective_video_end_time;
    }

    public void setEffective_video_end_time(int effective_video_end_time) {
        this.effective_video_end_time = effective_video_end_time;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public int describeContents() {
        // Returns 0, reporting no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
          // Write order is part of the format: the Parcel constructor must read the same thirteen
          // fields in this same sequence, or every later value lands in the wrong field.
          dest.writeInt(device_id);
          dest.writeInt( user_id);
          dest.writeInt( cloud_provider_id);
          dest.writeString(aws_file_path);
          dest.writeString(access_key_id);
          dest.writeString(secret_access_key);
          dest.writeString(session_token);
          dest.writeInt(effective_video_start_time);
          dest.writeInt(effective_video_end_time);
          dest.writeInt(credential_lose_time);
          dest.writeString(host);
          dest.writeString(region);
          dest.writeString(server);

    }

    /**
     * Static factory Android uses to rebuild instances from a Parcel. It delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<XmCloudCredentialInfo> CREATOR = new Creator<XmCloudCredentialInfo>() {
        @Override
        public XmCloudCredentialInfo createFromParcel(Parcel source) {
            return new XmCloudCredentialInfo(source);
        }

        @Override
        public XmCloudCredentialInfo[] newArray(int size) {
            return new XmCloudCredentialInfo[size];
        }
    };
    /**
     * Mirrors writeToParcel field by field, so a new field has to be added at the same position in
     * both methods.
     */
    protected XmCloudCredentialInfo(Parcel in) {
        this.device_id = in.readInt();
        this.user_id = in.readInt();
        this.cloud_provider_id = in.readInt();
        this.aws_file_path = in.readString();
        this.access_key_id = in.readString();
        this.secret_access_key = in.readString();
        this.session_token = in.readString();
        this.effective_video_start_time = in.readInt();
        this.effective_video_end_time = in.readInt();
        this.credential_lose_time = in.readInt();
        this.host= in.readString();
        this.region= in.readString();
        this.server= in.readString();
    }
}
