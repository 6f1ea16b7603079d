/*
 * Computes MD5 digests as lowercase hex, either of a UTF-8 string or of a file read in 10 KB
 * chunks. A digest is 16 bytes, so a successful result is 32 hex characters. Failures print the
 * stack trace and yield an empty string, except a missing MD5 algorithm, which md5 rethrows as a
 * RuntimeException.
 */
package com.db.android.api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    public static String md5(String string) {
        String value = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes("utf-8"));
            byte[] bytes = md.digest();

            StringBuilder md5StrBuff = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // A byte ranges over -128..127; adding 256 maps it to 0..255, so -16 becomes 240
                // and prints as f0. Values below 16 get a leading zero, so 10 prints as 0a.
                int v = bytes[i];
                if (v < 0)
                    v += 256;
                if (v < 16)
                    md5StrBuff.append("0");
                md5StrBuff.append(Integer.toHexString(v));
            }
            value = md5StrBuff.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return value;
    }

    /**
     * Uses the same byte-to-hex mapping as md5: lowercase, two characters per byte.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte current : b) {
            int v = current;
            if (v < 0)
                v += 256;
            if (v < 16)
                sb.append("0");
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private static String md5File(String fileName) {
        try {
            File file = new File(fileName);
            MessageDigest md5 = MessageDigest.getInstance("md5");
            FileInputStream in = new FileInputStream(file);
            // Reads up to 10240 bytes per pass and hashes only the len bytes actually read, so a
            // short last chunk does not include stale bytes from an earlier pass.
            byte buffer[] = new byte[10240];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            byte b[] = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (byte current : b) {
                int v = current;
                v = v & 0xff;
                String str = Integer.toHexString(v);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            try {
                // A failure to close is ignored, since the digest is already complete.
                in.close();
            } catch (Exception e) {
            }
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
