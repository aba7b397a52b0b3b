/*
 * Renders text as a QR code bitmap with ZXing. The text is encoded straight to a BitMatrix of the
 * requested size, copied into a row-major ARGB pixel array, and written into a new Bitmap of the
 * same size.
 */
package com.pelrelio.myutil;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码工具
 */

public class QrCodeUtils {
    /**
     * 创建二维码bitmap
     *
     * @param content 二维码内容
     * @param width   二维码图片宽度
     * @param heigth  二维码图片高度
     */
    public static Bitmap createQrCode(String content, int width, int heigth) {
        try {
            // Null or empty content returns null before any encoding is tried.
            if (content == null || "".equals(content)
                    || content.length() < 1) {
                return null;
            }
            // 创建二维码时的一些配置
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 character set hint lets non-Latin text such as Chinese be encoded.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matirx = new QRCodeWriter().encode(
                    content, BarcodeFormat.QR_CODE, width, heigth, hst);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * heigth];
            // Set modules become opaque black and clear ones opaque white. Pixel (x, y) lands at
            // index y * width + x, so x=3, y=2 in a 100-wide image is index 203.
            for (int y = 0; y < heigth; y++) {
                for (int x = 0; x < width; x++) {
                    if (matirx.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, heigth,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, heigth);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
