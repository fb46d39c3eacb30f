/*
 * Encrypts and decrypts text or bytes with AES in CBC mode with PKCS5 padding, using one IV built
 * from a constant. The string methods turn text and key into UTF-8 bytes and call the byte
 * methods. Both byte methods run through cipherOperation. Encrypted output is Base64 text with no
 * line breaks, and decryption reverses each step in turn.
 */
package com.brinonix.homesys;

import android.util.Base64;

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

public class AESCipher {
    private static final String TAG = AESCipher.class.getSimpleName();

    /**
     * The string has 16 ASCII characters, so its UTF-8 bytes give the 16-byte IV that AES in CBC
     * mode requires.
     */
    private static final String IV_STRING = "&#(Da3se3caE&3)(";

    private static final String charset = "UTF-8";

    public static String aesEncryptString(String plainText, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // The key's UTF-8 bytes must be 16, 24 or 32 long, or cipher setup throws
        // InvalidKeyException; e.g. a 16-character ASCII key gives AES-128.
        byte[] encryptedBytes = aesEncryptBytes(plainText.getBytes( charset ), key.getBytes(charset));
        // NO_WRAP keeps the Base64 result on a single line.
        return new String( Base64.encode(encryptedBytes, Base64.NO_WRAP), charset );
    }

    public static String aesDecryptString(String encrypted, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] secretKey = key.getBytes(charset);
        // Wrong key bytes or damaged text usually show up as BadPaddingException when padding is
        // removed.
        byte[] binaryData = Base64.decode(encrypted.getBytes(), Base64.NO_WRAP);
        byte[] decrypted = aesDecryptBytes(binaryData, secretKey);
        return new String(decrypted, charset);
    }

    public static byte[] aesEncryptBytes(byte[] plainBytes, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return cipherOperation(plainBytes, key, Cipher.ENCRYPT_MODE);
    }

    public static byte[] aesDecryptBytes(byte[] encryptedBytes, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return cipherOperation(encryptedBytes, key, Cipher.DECRYPT_MODE);
    }

    private static byte[] cipherOperation(byte[] bytes, byte[] key, int mode) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        byte[] ivByte = IV_STRING.getBytes(charset);
        IvParameterSpec IV = new IvParameterSpec(ivByte);

        // Each call builds a new Cipher, so no cipher state is kept between calls.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, skeySpec, IV);
        // Encryption pads to the next multiple of 16 bytes, e.g. 5 bytes give 16, and 16 bytes
        // give 32.
        return cipher.doFinal(bytes);
    }

}
