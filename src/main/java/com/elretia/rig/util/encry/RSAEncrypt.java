/*
 * Encrypts a string with an RSA public key embedded below and returns the ciphertext as Base64
 * text with no line breaks, so only a holder of the matching private key can read it.
 */
package com.elretia.rig.util.encry;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIsDNTSUWkTF+tfRwZoTUCGYVt+V1uFAJxW+qg/f92N+i3Csw0p9boaid+XssOKZGnwxeHQPeO6l9FWAc8zWr2sCAwEAAQ==";

    /**
     * Null or empty input throws at once. Otherwise the key is rebuilt from its X.509 encoding on
     * every call. PKCS#1 v1.5 padding caps the input at the key's modulus length minus 11 bytes,
     * and its random padding makes the same input encrypt differently each time.
     */
    public static String encryptByPublicKey(String content) throws Exception {
        if(TextUtils.isEmpty(content)){
            throw new Exception("参数为空");
        }
        byte[] keyBytes = Base64.decode(PUBLIC_KEY,Base64.NO_WRAP);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE,publicKey);
        byte[] doFinal = cipher.doFinal(content.getBytes());
        return Base64.encodeToString(doFinal,Base64.NO_WRAP);
    }
}
