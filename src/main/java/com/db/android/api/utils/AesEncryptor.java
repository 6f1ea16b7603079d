/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * uppercase hex. Every call uses the same IV, so the same key and text always give the same hex
 * string.
 */
package com.db.android.api.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {

    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8};
    // 接口编码
    private static String encoding = "UTF-8";

    public static String encrypt(String sKey, String sSrc)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv = new IvParameterSpec(AesEncryptor.iv);
        // The key bytes come from the platform default charset, and AES accepts only 16, 24 or 32
        // of them; any other length makes init throw InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // The text is UTF-8 encoded, and padding grows it to the next multiple of 16 bytes, so 5
        // bytes of input give 16 bytes of output and 16 bytes give 32.
        byte[] e = cipher.doFinal(sSrc.getBytes(encoding));
        return toHex(e);
    }

    /**
     * 转换成16进制数
     */
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255, so -1 becomes 255 and prints as ff.
            // A single digit gets a leading zero so each byte is always two characters.
            tmp = Integer.toHexString(b[i] & 0xFF);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }
}
