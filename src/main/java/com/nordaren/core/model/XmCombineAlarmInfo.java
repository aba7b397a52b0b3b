/*
 * Builds a combined alarm configuration on the mode, reserve1 and reserve2 arrays inherited from
 * XmAlarmInfo. initCombine allocates fresh arrays, stores the level in reserve2, picks a window
 * time and sets the push and sound state in mode. It then fills sensitivities in reserve1 from the
 * level. isPush and isSound read that state back from mode[1].
 */
package com.nordaren.core.model;

import java.util.Arrays;

/**
 * 用于组合模式
 */
public class XmCombineAlarmInfo extends XmAlarmInfo {


    /*
    * 0-空白模式
      1-pir配置
      2-运动侦测配置
      3-pir + 运动侦测
      4-人形侦测
      5-人形侦测+情景侦测
    * */

    public static final int CONFIG_WINDOW_INTERVAL =5;

    public XmCombineAlarmInfo(){}
    /**
     * Stores the same array references as the source, so later writes through either object show
     * in both.
     */
    public XmCombineAlarmInfo(XmAlarmInfo alarmInfo){
        if(alarmInfo==null){
            return;
        }
        this.mode = alarmInfo.mode ;
        this.reserve1 = alarmInfo.reserve1;
        this.reserve2=alarmInfo.reserve2;
    }
    /**
     * 初始化， 配置 mode ,reserve1 ,reserve2
     */
    public void initCombine(byte level , boolean isAlarmCenter ,boolean isAlarmSound ) {

        // The arrays must exist first, because every setter below silently does nothing when its
        // array is null or too short.
        this.mode= new int[16];
        this.reserve1=new int[4];
        this.reserve2=new byte[64];
        Arrays.fill(this.reserve1,-1);
        Arrays.fill(this.reserve2,(byte)0);
        setCombineAlarmLevel(level);
        if(level >= 4){ // 人形侦测 ， 智慧侦测
             setCombineWindowTime(0);
        }else {
            setCombineWindowTime(5);
        }


        // Center and sound give 1, center only gives 2, sound only gives 3, and neither gives 0.
        // isPush is true for 1 or 2, and isSound is true for 1 or 3.
        int joinStatus=3;
        if (isAlarmCenter) {
            if (isAlarmSound) {
                joinStatus=1 ;
            } else {
                joinStatus=2 ;
            }
        } else {
            if (isAlarmSound) {
                joinStatus=3 ;
            } else {
                joinStatus=0 ;
            }
        }


        // At level 4, mode[0] is forced to 0 while mode[1] still carries the state.
        if(level ==4 ){  // 对于人形
            mode[0] =0;
            mode[1] =joinStatus;


        }else {
            mode[0] = joinStatus ;
            mode[1] = joinStatus ;
        }


        // Must run after setCombineAlarmLevel, because it reads the level back from reserve2[0].
        initSensitivity();

    }


    private void initSensitivity() {
        byte combinAlarmLevel = getCombineAlarmLevel();
        // Levels of 0 or below, or above 5, leave both sensitivities at the -1 written by
        // initCombine. Level 4 sets motion to -1 itself.
        if(combinAlarmLevel<=0){  // no

        }else if(combinAlarmLevel==1){
             setPirSensitivity(60);
             setMotionSensitivity(3);
        }else if(combinAlarmLevel==2){
              setPirSensitivity(70);
              setMotionSensitivity(4);
        }else if(combinAlarmLevel==3){
              setPirSensitivity(99);
              setMotionSensitivity(4);
        }else if(combinAlarmLevel==4){
              setPirSensitivity(99);
              setMotionSensitivity(-1);
        }else if(combinAlarmLevel==5){
              setPirSensitivity(99);
              setMotionSensitivity(5);
        }
    }

    public void setPirSensitivity(int pirSensitivity){

        if(reserve1!=null && reserve1.length>=4) {
            reserve1[1]=pirSensitivity;
        }



    }
    public void setMotionSensitivity(int motionSensitivity){

        if(reserve1!=null && reserve1.length>=4) {
            reserve1[2]=motionSensitivity;
        }
    }

    public byte getCombineAlarmLevel()
    {
        if (reserve2==null)
            return 0;
        if (reserve2.length<64)
            return 0;
        return reserve2[0];
    }

    public void setCombineAlarmLevel(byte _level)
    {
        if (reserve2==null)
            return ;
        if (reserve2.length<64)
            return ;

        reserve2[0]=_level;
    }

    public void setCombineWindowTime(int time)
    {
        if (reserve2==null)
            return  ;
        if (reserve2.length<64)
            return ;

        // Stored as one byte, so only the low 8 bits of time survive: 5 stays 5, while 300 becomes
        // 44.
        reserve2[1]=(byte)time  ;
    }

    public boolean checkDataMode(){

        if (mode==null || mode.length<16) {
            return false;
        }
        return  true;
    }
    public boolean isPush() {

        if(!checkDataMode()){
            return  false;
        }
        return  (mode[1]==1||mode[1]==2) ;

    }

    public boolean isSound() {


        if(!checkDataMode()){
            return  false;
        }

        return  (mode[1]==1||mode[1]==3) ;


    }






}
