/*
 * Decrypts a string with AES, using a key built by joining three static byte arrays held in other
 * classes. decrypt turns the input into bytes, passes them through CryptoHelper.decode to get the
 * ciphertext, and runs a javax.crypto Cipher in decrypt mode. The plaintext becomes a String in
 * the platform default charset. Any decoding or cipher failure reaches the caller as one of the
 * declared exceptions.
 */
package com.gn.codebase.util2;

import com.gn.codebase.adapter.PromotionAdapter;
import com.gn.codebase.fragment.PromotionFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String decrypt(String value) throws DecodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The AES key is assembled from three parts kept in separate classes.
        byte[] keyPart1 = PromotionAdapter.KEY_BYTES;
        byte[] keyPart2 = PromotionFragment.SECRET_KEY_BYTES;
        byte[] keyPart3 = CryptoHelper.KEY_BYTES;

        // The joined key must be 16, 24 or 32 bytes long, or cipher.init throws
        // InvalidKeyException.
        byte[] totalKey = concatBytes(keyPart1, keyPart2, keyPart3);

        SecretKeySpec secretKey = new SecretKeySpec(totalKey, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        // getBytes uses the platform default charset on the encoded input before decoding.
        byte[] cipherText = CryptoHelper.decode(value.getBytes());

        // doFinal throws IllegalBlockSizeException or BadPaddingException when the ciphertext
        // length or padding does not fit the cipher.
        byte[] plainText = cipher.doFinal(cipherText);

        return new String(plainText);
    }

    /**
     * The parts are joined in argument order. A null part makes write throw NullPointerException,
     * which the IOException catch does not handle.
     */
    private static byte[] concatBytes(byte[] first, byte[] second, byte[] third) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write(first);
            outputStream.write(second);
            outputStream.write(third);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

}
