/*
 * Encrypts and decrypts strings with AES and carries ciphertext as Base64 text. The Key overloads
 * do the cipher work. The String-key overloads first turn a Base64 key string into an AES key. The
 * one-argument overloads use a default key built once when the class loads. Failures inside the
 * cipher step are caught and turned into a null result.
 */
package com.za.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String TAG = "AesUtil";

    /**
     * Cipher transformation used in both directions; it takes no IV, so init gets only the mode
     * and the key.
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * Default key for the one-argument encrypt and decrypt. It stays null when the static block
     * fails, and decrypt then returns null.
     */
    private static Key secretKey=null;

    static {
        if(secretKey==null){
            try {
                String meskey ="";
                // The key text is Base64-encoded here and decoded again in getSecretKey, so the
                // key spec ends up holding the bytes of meskey itself.
                byte[] key = Base64.encode(meskey.getBytes(), Base64.DEFAULT);
                String autKey = new String(key);
                if(("").equals(autKey)){
                    ZALog.i(TAG,"guahao-auth-meskey did not set or is error");
                    // Caught by the catch below, so loading the class still succeeds and secretKey
                    // is left null.
                    throw new RuntimeException("my-config-meskey did not set or is error");
                }
                secretKey = getSecretKey(autKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 根据你给的字符串  然后通过你所给的key来生成一个与之对应的AES密钥
     *
     * @param key
     *            用来生成密钥间接变量
     * @return 返回一个AES密钥
     * @throws UnsupportedEncodingException
     */
    private static Key getSecretKey(String key) throws UnsupportedEncodingException {
        // The key string must be Base64 of the raw key. AES accepts only 16, 24 or 32 decoded
        // bytes; any other length makes Cipher.init fail in the caller, which then returns null.
        byte[] meKey = Base64.decode(key.getBytes(), Base64.DEFAULT);
        return new SecretKeySpec(meKey, "AES");
    }
    /**
     * 解密字符
     *
     * @param content
     * @return
     */
    public static String decrypt(String content, Key secretKey) {
        try {
            if (secretKey == null) {
                throw new IllegalAccessException("secretKey is null");
            }

            // A null content, bad Base64, a wrong key or damaged data all end in the catch below
            // with a null result.
            byte[] buffer = Base64.decode(content.getBytes("utf-8"), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] res = cipher.doFinal(buffer);
            return new String(res, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解密
     *
     * @param strToDecrypt   要解密的密文字符串
     * @param secret 解密的s生成  加密的密钥
     * @return
     */
    public static String decrypt(String strToDecrypt, String secret) {
        try {
            return decrypt(strToDecrypt, getSecretKey(secret));
        } catch (UnsupportedEncodingException e) {
            ZALog.i(TAG,"decrypt:"+e);
        }
        return null;
    }
    /**
     * 默认解密
     *
     * @param strToDecrypt
     * @return
     */
    public static String decrypt(String strToDecrypt) {
        return decrypt(strToDecrypt, secretKey);
    }
    /**
     * 默认加密
     *
     * @param strToEncrypt
     * @return
     */
    public static String encrypt(String strToEncrypt) {
        return encrypt(strToEncrypt, secretKey);
    }
    /**
     * 加密
     *
     * @param strToEncrypt  加密字符串
     * @param secret  加密所需要的密钥字符串
     */
    public static String encrypt(String strToEncrypt, String secret) {
        try {
            return encrypt(strToEncrypt, getSecretKey(secret));
        } catch (Exception e) {
            ZALog.i(TAG,"init:"+e.getMessage());
        }
        return null;
    }
    /**
     * AES加密
     *
     * @param content  要加密的字符串
     * @param secretKey 装配密钥的对象
     * @return
     */
    public static String encrypt(String content, Key secretKey) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(byteContent);
            // Base64.DEFAULT wraps long output with line breaks and ends with one. The
            // Base64.DEFAULT decode in decrypt accepts them, so this output goes straight back
            // through decrypt.
            byte[] encode = Base64.encode(result, Base64.DEFAULT);
            return new String(encode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
