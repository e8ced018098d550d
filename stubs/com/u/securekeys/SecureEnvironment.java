/*
 * Stand-in for the SecureKeys library, whose native decoder is not served. It looks a key up by its
 * SHA-256 in ProcessedMap but never decodes the stored text: it answers the system property
 * "securekeys.<key>" when set, else the key's own name, and "" for a key the table lacks.
 */
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecureEnvironment {

    public static String getString(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            if (!ProcessedMap.retrieve().containsKey(hex.toString())) {
                return "";
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return System.getProperty("securekeys." + key, key);
    }
}
