/*
 * Decodes standard Base64 bytes, turning the platform's IllegalArgumentException for malformed
 * input into the checked DecodingException.
 */
package com.gn.codebase.util2;

import android.util.Base64;

public class CryptoHelper {

    // Part of the AES key assembled in AesDecryptor.
    public static byte[] KEY_BYTES = new byte[] { 0, 0, 0, 0 };

    /**
     * Decodes the Base64 text the stored values are kept in.
     */
    public static byte[] decode(byte[] data) throws DecodingException {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The cause keeps the original decode error for callers.
            throw new DecodingException(e);
        }
    }
}
