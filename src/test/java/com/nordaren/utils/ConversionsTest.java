/*
 * Checks the utils' conversions with fixed inputs: hex round trips, low-byte-first IPv4 ints and
 * their dotted form, a known MD5 digest, underscore fields, password rules and splitting.
 */
package com.nordaren.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/**
 * Conversions jobs rest on: stored lens correction bytes (hex), the QR bind payload's ints,
 * the register request's MD5, LAN search addresses and playback file names.
 */
public class ConversionsTest {

    @Test
    public void lensCorrectionBytesSurviveTheHexStore() {
        // Hex output is lowercase, and decoding accepts either case.
        byte[] data = {0x00, 0x78, (byte) 0xe0, 0x10, (byte) 0xff};
        String hex = ByteUtils.bytesToHex(data);
        assertEquals("0078e010ff", hex);
        assertArrayEquals(data, ByteUtils.toBytes(hex));
        assertArrayEquals(data, ByteUtils.hexToBytes("0078E010FF"));
    }

    @Test
    public void intsGoLowByteFirst() {
        // 192.168.1.1 as Android stores it: first octet in the low byte
        int gateway = 0x0101a8c0;
        // 0x0101a8c0 splits into the bytes c0=192, a8=168, 01 and 01, lowest first, so the array
        // and the dotted string both start with 192.
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 1, 1}, ByteUtils.intToBytes(gateway));
        assertEquals("192.168.1.1", NetworkInfo2.intToIp(gateway));
        assertTrue(NetworkInfo2.isForeachSupported(gateway));
        assertFalse(NetworkInfo2.isForeachSupported(0x0100000a)); // 10.0.0.1
    }

    @Test
    public void md5IsTheRealDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5HexUtf8("abc"));
        assertEquals(32, DigestUtils.currentHourKey().length());
    }

    @Test
    public void fileNameFieldsAndPasswords() {
        // Fields are split on '_' and counted from zero, so index 5 is the sixth field; "ch0_1"
        // has only two fields, so index 5 yields null.
        assertEquals("20240305 06:07:08", StringUtil.getField("ch0_1_2_3_4_20240305 06:07:08", 5));
        assertNull(StringUtil.getField("ch0_1", 5));
        // Six letters and digits pass; five characters fail, and so does a symbol.
        assertTrue(StringUtil.isValidPassword("abc123"));
        assertFalse(StringUtil.isValidPassword("abc12"));
        assertFalse(StringUtil.isValidPassword("abc12!"));
        assertEquals(Arrays.asList("a", "", "b"), StringUtil.split("a..b", '.'));
    }
}
