/*
 * Encrypts byte payloads with AES in CBC mode with PKCS5 padding, using one static key and a fixed
 * IV for both directions. encrypt first prepends a 16-byte header carrying the payload length,
 * then encrypts, and returns null instead of throwing. decrypt reverses only the cipher step and
 * lets every failure propagate, so its output still starts with that header.
 */
package com.uc.browser.competeincsdk.util;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private final static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0};

    /**
     * Stores the int low byte first in data[offset..offset+3]; for example 300 (0x12C) is written
     * as 0x2C, 0x01, 0x00, 0x00.
     */
    private static void writeIntLittleEndian(byte[] data, int offset, int _val) {
        data[offset + 0] = (byte) (_val >> 0 & 255);
        data[offset + 1] = (byte) (_val >> 8 & 255);
        data[offset + 2] = (byte) (_val >> 16 & 255);
        data[offset + 3] = (byte) (_val >> 24 & 255);
    }

    public static byte[] encrypt(byte[] raw) {
        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher;
        byte[] original = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
            // The header makes the plaintext 16 bytes longer; a 5-byte payload becomes 21 bytes,
            // which PKCS5 padding brings to 32 bytes of ciphertext.
            original = cipher.doFinal(padWithHeader(raw));
        } catch (Exception err) {
            // Any failure ends here and leaves original null, including a null input, which fails
            // inside padWithHeader.
            Log.e("stat encrypt error", err.toString());
        }
        return original;
    }

    // CBC
    public static byte[] decrypt(byte[] encrypted) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
        // The returned bytes keep the 16-byte header; to recover the payload, read the
        // little-endian length from the first four bytes and take that many bytes starting at
        // offset 16.
        byte[] original = cipher.doFinal(encrypted);
        return original;
    }

    //加密前在首部加16个字节的头，前4个字节为小端序的数据长度

    private static byte[] padWithHeader(byte[] values) {
        byte[] result;
        result = new byte[values.length + 16];
        writeIntLittleEndian(result, 0, values.length);
        for (int i = 4; i < 16; ++i) {
            result[i] = (byte) (0);
        }
        System.arraycopy(values, 0, result, 16, values.length);
        return result;
    }
}
