/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV.
 * Text is handled as UTF-8 and ciphertext as Base64 so it can be sent in URLs.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 전화번호, 등록 ID 암호화 (AES256, CBC, Base64 문자열)
 */
public final class AesCipher {
    /**
     * AES accepts only 16, 24 or 32-byte keys and CBC needs a 16-byte IV, so the UTF-8 byte length
     * of each string must stay valid if it is changed.
     */
    public static final String KEY = "j91center-drabetia-aes256-key-32";
    public static final String IV = "j91center-iv-16b";

    public static String encrypt(String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT inserts line breaks, which callers strip before URL-encoding.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String decrypt(String text) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
