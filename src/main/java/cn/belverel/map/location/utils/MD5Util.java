package cn.belverel.map.location.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String parseStrToMd5L32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The middle 16 characters (8 to 24) of the 32-character MD5.
     */
    public static String parseStrToMd5L16(String str) {
        return parseStrToMd5L32(str).substring(8, 24);
    }
}
