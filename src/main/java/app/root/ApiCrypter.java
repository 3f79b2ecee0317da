package app.root;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC decryption of licenses and engine responses with a key and an IV given as text.
 */
public class ApiCrypter {
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes in UTF-8; other lengths throw.
     */
    public ApiCrypter(String key, String iv) {
        keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decryptBytes(byte[] encrypted) throws Exception {
        // A new Cipher each call, so concurrent decryptions on one ApiCrypter share no cipher
        // state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Input that is not a multiple of 16 bytes, or bad padding after decryption, makes doFinal
        // throw.
        return cipher.doFinal(encrypted);
    }

    /**
     * Hidden-string call site: the bytes are returned as text, no decoding is done here.
     */
    public static String decryptDefault(byte[] data) {
        // Malformed UTF-8 turns into replacement characters here instead of an error.
        return new String(data, StandardCharsets.UTF_8);
    }
}
