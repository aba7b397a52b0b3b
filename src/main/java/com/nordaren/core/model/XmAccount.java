/*
 * Holds a user's login account: name, password, user type, manager address as an int, user id and
 * demo, token, local and third-party flags. Two copy paths exist. clone makes a field-by-field
 * copy with fresh username and password strings. deepClone copies the whole object by writing it
 * to a byte stream and reading it back, which is why the class is Serializable.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 账号信息
 */
public class XmAccount implements Serializable,Cloneable{
    private String mUsername;
    private String mPsw;
    private int mUserType;
    private int mMgrIp;
    private int mUserId;
    private boolean isDemo;
    private int mTokenType;
    private boolean isLocal;
    /**
     * Public and outside the constructors, so a new account starts as not third-party with
     * thirdType 0 until a caller sets them.
     */
    public boolean isThird = false;
    public int thirdType;
    public XmAccount(){

    }

    /**
     * isDemo is forced to false; mTokenType and isLocal keep their defaults of 0 and false.
     */
    public XmAccount(String mUsername, String mPsw, int mUserType, int mMgrIp, int mUserId) {
        this.mUsername = mUsername;
        this.mPsw = mPsw;
        this.mUserType = mUserType;
        this.mMgrIp = mMgrIp;
        this.mUserId = mUserId;
        isDemo = false;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPsw() {
        return mPsw;
    }

    public void setmPsw(String mPsw) {
        this.mPsw = mPsw;
    }

    public int getmUserType() {
        return mUserType;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public int getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(int mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    public void setmTokenType(int mTokenType) {
        this.mTokenType = mTokenType;
    }

    public int getmTokenType() {
        return mTokenType;
    }

    @Override
    public Object clone() {
        XmAccount account = null;
        try{
            account = (XmAccount) super.clone();
            account.mPsw = new String(this.mPsw);
            account.mUsername = new String(this.mUsername);
        }catch(Exception e){
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Returns null if any step of writing or reading the stream throws, since account keeps its
     * initial null.
     */
    public XmAccount deepClone(){
        XmAccount account = null;
        try {
            //写入字节流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            //从字节流中读取
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            account = (XmAccount)ois.readObject();
        }catch(Exception e){
            e.printStackTrace();
        }
        return account;
    }
}
