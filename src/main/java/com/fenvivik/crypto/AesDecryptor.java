/*
 * Turns a Base64 string back into text: it decodes the string, decrypts the bytes with AES in ECB
 * mode with PKCS5 padding under a fixed key, and builds a String from the result in the platform
 * default charset.
 */
package com.fenvivik.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static String decrypt(String encryptedString){
        byte[] decryptedTextBytes = null;
        try {

            // create key
            String encryptKey = "AES_KEY_16_BYTES";
            // getBytes uses the platform default charset, and AES accepts only keys of 16, 24 or
            // 32 bytes.
            byte[] encryptKeyBytes = encryptKey.getBytes();
            SecretKeySpec secretKey = new SecretKeySpec(encryptKeyBytes, "AES");

            // decode with base64 to get bytes
            byte[] encryptedTextBytes = Base64.decode(encryptedString,Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            decryptedTextBytes = cipher.doFinal(encryptedTextBytes);

        } catch(Exception e) {
            System.out.println(e.toString());
        }
        return new String(decryptedTextBytes);
    }
}
