/*
 * Checked exception wrapping the cause of a failed Base64 decode.
 */
package com.gn.codebase.util2;

public class DecodingException extends Exception {
    public DecodingException(Throwable cause) {
        super(cause);
    }
}
