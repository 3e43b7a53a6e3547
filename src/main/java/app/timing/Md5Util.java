/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 * If the digest algorithm cannot be obtained, it reports the error and throws a RuntimeException.
 */
package app.timing;

import app.report.ReportHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Simple class which generates the MD5 digest of an input string.
 */
public class Md5Util {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static String md5Hex(String src) {
        byte[] bs = src.getBytes(UTF8);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(bs);
        } catch (Exception ex) {
            ReportHelper.reportError(null, ex.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            throw new RuntimeException(ex);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Masking with 255 maps the signed byte to 0–255. A one-digit result, such as 10
            // giving "a", gets a leading zero so each byte takes exactly two characters.
            int b = digest[i] & 255;
            String temp = Integer.toHexString(b);
            if (temp.length() == 1) {
                hex.append("0");
            }
            hex.append(temp);
        }
        return hex.toString();
    }
}
