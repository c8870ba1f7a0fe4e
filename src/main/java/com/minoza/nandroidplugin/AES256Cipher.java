package com.minoza.nandroidplugin;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. Cipher texts are Base64 without line breaks. The key
 * and IV are fixed when the class loads.
 */
public class AES256Cipher {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String SECRET_KEY = "nandroidplugin-aes256-cipher-key";
    private static final SecretKeySpec KEY = new SecretKeySpec(SECRET_KEY.getBytes(UTF_8), "AES");
    // The IV is the key's first 16 bytes.
    private static final IvParameterSpec IV = new IvParameterSpec(SECRET_KEY.substring(0, 16).getBytes(UTF_8));

    public static String AES_Encode(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY, IV);
        return Base64.encodeToString(cipher.doFinal(str.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not Base64 or does not decrypt with this key.
     */
    public static String AES_Decode(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY, IV);
        return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), UTF_8);
    }
}
