/*
 * Compares a file's MD5 with an expected hex string, reading the file in 8 KB chunks.
 */
package com.zenderia.google.obb;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Check {
    /**
     * The file's MD5 is the given hex; false when it can't be read.
     */
    public static boolean checkMD5(String md5, File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            in.close();
            // The digest is zero-padded to 32 digits and compared ignoring case, so expected hex
            // in either case matches.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            // A missing file or any read error gives false, the same as a mismatch.
            return false;
        }
    }
}
