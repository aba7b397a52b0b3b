/*
 * Turns a two-value device orientation in degrees and a three-value correction in radians into two
 * scaled angles relative to the camera. computeOrientationAngles checks sizes, wraps the first
 * angle, subtracts the second correction from the first angle and the first correction from the
 * second angle, then clamps both to [-90, 90]. toScaledAngles then shifts them into non-negative
 * ranges and multiplies by 100. A null result means input of the wrong size or a correction under
 * one degree.
 */
package com.pelrelio.myutil.prefs;

import com.pelrelio.myutil.CollectionUtils;

/**
 * 方向工具类
 */

public class OrientationUtils {

    /**
     * 计算设备方向与摄像头监控方向偏差角度
     *
     * @param orientation                     设备方向数组(角度), 2位
     * @param orientationCorrectionAngleArray 摄像头校正角度数组(弧度), 3位
     * @param MAX_ANGLE_DIFFERENCE            未使用
     * @return 以摄像头方向为标准, 计算出的各个方向的差, 2位, 每位都乘以了100.
     * 算法: 根据设备的orientation数组, 减去偏移度, 获得摄像头orientation0角度<br/>
     * 参数长度不符或任一校正角为0时返回null.
     */
    public static long[] computeOrientationAngles(float[] orientation,
                                                  float[] orientationCorrectionAngleArray,
                                                  float MAX_ANGLE_DIFFERENCE) {
        long[] orientationDifferenceArray = null;
        if (!CollectionUtils.hasLength(orientation, 2)) {
            return null;
        }
        if (!CollectionUtils.hasLength(orientationCorrectionAngleArray, 3)) {
            return null;
        }
        float[] orientationsDegree = new float[2];
        orientationsDegree[0] = orientation[0];
        orientationsDegree[1] = orientation[1];
        // A first angle above 90 is shifted down by 360, so 350 becomes -10 before correction.
        if (orientationsDegree[0] > 90) {
            orientationsDegree[0] = orientationsDegree[0] - 360;
        }
        //换成角度
        float x = (float) (orientationCorrectionAngleArray[0]
                * (180 / Math.PI));
        float y = (float) (orientationCorrectionAngleArray[1]
                * (180 / Math.PI));
        // The int cast truncates, so any correction under one degree in size counts as zero; 0.01
        // rad is about 0.57°.
        if (Math.abs((int) x) == 0
                || Math.abs((int) y) == 0) {
            //任一校正角为0, 视为无数据
            return orientationDifferenceArray;
        }
        // The index pairing is crossed: the first angle is corrected by y, which comes from
        // correction index 1, and the second angle by x.
        orientationsDegree[0] = orientationsDegree[0] - y;
        if (orientationsDegree[0] < -90) {
            orientationsDegree[0] = -90;
        } else if (orientationsDegree[0] > 90) {
            orientationsDegree[0] = 90;
        }
        orientationsDegree[1] = orientationsDegree[1] - x;
        if (orientationsDegree[1] < -90) {
            orientationsDegree[1] = -90;
        } else if (orientationsDegree[1] > 90) {
            orientationsDegree[1] = 90;
        }
        // Orientation [350, 10] with correction [0.1, 0.2] rad gives about [-21.46, 4.27] here,
        // and about [33854, 18427] after scaling.
        orientationDifferenceArray = toScaledAngles(orientationsDegree);
        return orientationDifferenceArray;
    }

    /**
     * 转换角度为百分之一
     *
     * @return 算法：第一个角度小于0则+=360, 大于360则=360; 第二个角度小于-90则=-90, 大于90则=90<br/>
     * 角度乘100,精确到小数点后两位数,返回值第二个数 +=180*100
     */
    private static long[] toScaledAngles(float[] orientation) {
        long[] scaledAnglesArray = null;
        if (!CollectionUtils.hasLength(orientation, 2)) {
            return null;
        }
        scaledAnglesArray = new long[2];
        float scaledAnglesFloat1 = orientation[0];
        float scaledAnglesFloat2 = orientation[1];
        //小于0度时需+360，大于360度则等于360度。

        if (scaledAnglesFloat1 < 0) {
            scaledAnglesFloat1 += 360;
        } else if (scaledAnglesFloat1 > 360) {
            scaledAnglesFloat1 = 360;
        }
        //小于-90度时则等于-90，大于90度则等于90。
        if (scaledAnglesFloat2 < -90) {
            scaledAnglesFloat2 = -90;
        } else if (scaledAnglesFloat2 > 90) {
            scaledAnglesFloat2 = 90;
        }
        // Casting to long truncates toward zero and keeps two decimals. The 180 shift puts the
        // second value in 9000..27000, and the first ends up in 0..36000.
        scaledAnglesArray[0] = (long) (scaledAnglesFloat1 * 100);
        scaledAnglesArray[1] = (long) ((scaledAnglesFloat2 + 180) * 100);
        return scaledAnglesArray;
    }
}
