/*
 * Encrypts a string with a hybrid scheme: a fresh 256-bit AES key and a random 12-byte IV encrypt
 * the text in GCM mode, then the AES key itself is encrypted with RSA-OAEP under the embedded
 * public key. The output packs a length-prefixed IV, a length-prefixed RSA algorithm name and a
 * length-prefixed encrypted key ahead of the GCM ciphertext, and Base64-encodes the whole buffer
 * without line wrapping. Any exception is printed and makes encrypt return null, so callers must
 * cope with a null result.
 */
package com.branerix.ln.servicerequests.utilities;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class EncryptionUtils
{
    private static final String RSA = "RSA";
    /**
     * Base64 text of an X.509-encoded RSA public key, decoded on every call to build the key that
     * wraps the AES key.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtfzyIAz08a/wWQ7vvxWwpRWjGw1ASuF78LrkbOQt3kdprUoReJjMYQMZjBN/HGT3v72wCyZDWokFkZYmXYmChqkqCK1++52Dvhe2iI7gsHFKOlvVS4QwzNKbSm+FOPMbpASiiYFkh4i6D/97CyKNLOqQOHZmR3X2EinpjOg/csGLRHig5Qf8k9Q4KZqZawFYDXw+bJqMnhqwwDx41VthnEyihjecj0laTqpW2Qqrl2Vq8x9Z57K1TYZ3ohTMg0ZKfwbK7iwi++mIUTtCR/PLds7GJSR1kOerjOYwRglfrPLNwZ/S+teNcFYWOKQRHyixEmBrHhU6O8So1zSyDva9cQIDAQAB";

    private static final int IV_LENGTH_BYTE = 12;

    /**
     * With a 128-bit tag, doFinal appends 16 tag bytes to the ciphertext, so a 10-byte input
     * yields 26 ciphertext bytes.
     */
    private static final int TAG_LENGTH_BIT = 128;

    private static final String AES = "AES";
    private static final String AES_GCM_NOPADDING = AES + "/GCM/NoPadding";

    private static final int KEY_SIZE = 256;
    private static final String SHA_512 = "SHA-512";
    private static final String MGF1 = "MGF1";
    private static final String RSA_ECB_OEAP_WITH_SHA1 = RSA + "/ECB/OAEPwithSHA-1andMGF1Padding";

    private static final String RSA_ECB_OEAP_WITH_SHA512 = RSA + "/ECB/OAEPwithSHA-512andMGF1Padding";

    /**
     * Sizes of the prefixes in the packed output: one byte each for the IV and algorithm-name
     * lengths, and a four-byte int for the encrypted key length.
     */
    private static final int BYTE_SIZE = 1;
    private static final int INT_SIZE = 4;

    /**
     * Encrypt the input string
     */
    static String encrypt(String plainText)
    {
        String encryptedValue = null;
        try
        {
            // 12 bytes for IV
            byte[] iv = new byte[IV_LENGTH_BYTE];

            // Get random values for the IV
            SecureRandom secureRandom = new SecureRandom();

            // IV value is generated and stored in the byte array
            secureRandom.nextBytes(iv);

            KeyGenerator keyGen = KeyGenerator.getInstance(AES);
            keyGen.init(KEY_SIZE);

            // AES KEy gets generated
            SecretKey secretKey = keyGen.generateKey();

            Cipher aesCipher = Cipher.getInstance(AES_GCM_NOPADDING);

            // Init the aesCipher using AES key in encryption mode
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BIT, iv));

            // plain text gets encrypted and value gets stored in byte format
            byte[] cipherText = aesCipher.doFinal(plainText.getBytes());

            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
                    Base64.decode(PUBLIC_KEY, Base64.DEFAULT));

            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            Cipher cipher = Cipher.getInstance(RSA_ECB_OEAP_WITH_SHA512);

            // OAEP is set to SHA-512 as its digest and SHA-1 inside MGF1; whoever decrypts must
            // use exactly these parameters or unwrapping the key fails.
            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec(SHA_512, MGF1, MGF1ParameterSpec.SHA1,
                    PSource.PSpecified.DEFAULT);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameterSpec);

            byte[] aesKey = secretKey.getEncoded();
            // aesKey encrypted
            byte[] encryptedKey = cipher.doFinal(aesKey);

            // getAlgorithm returns the transformation given to getInstance, 37 ASCII bytes here,
            // stored so the reader knows how the key was wrapped.
            String algorithm = cipher.getAlgorithm();
            byte[] algorithmBytes = algorithm.getBytes();
            // Sized exactly as 1 + 12 + 1 + 37 + 4 + K + C bytes, where K is the encrypted key
            // length and C the ciphertext length; for a 10-byte input that is 55 + K + 26.
            ByteBuffer byteBuffer = ByteBuffer.allocate(BYTE_SIZE + IV_LENGTH_BYTE + BYTE_SIZE + algorithmBytes.length + INT_SIZE
                    + encryptedKey.length + cipherText.length);

            // Both length prefixes are single bytes, which holds because 12 and 37 are below 128.
            byteBuffer.put((byte) IV_LENGTH_BYTE);

            byteBuffer.put(iv);

            byteBuffer.put((byte) algorithmBytes.length);

            byteBuffer.put(algorithmBytes);

            byteBuffer.putInt(encryptedKey.length);

            byteBuffer.put(encryptedKey);

            byteBuffer.put(cipherText);
            // array() returns the whole backing array, which has no slack because the allocation
            // matched the content exactly.
            encryptedValue = Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return encryptedValue;
    }
}
