package com.branerix.android.commonui.core.encryption

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import javax.crypto.BadPaddingException
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Defines basic functionalities offered by an encryption wrapper
 *
 */
interface CUIIEncryption {

    /**
     * Encrypt given data
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to encrypt
     * *
     * @return encrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             encryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * key names the encryption for IV bookkeeping in CUIAndroidKeyStoreEncryptionBase. It is not
     * the key store alias, which comes from mAlias.
     */
    fun encrypt(key: String, data: ByteArray): ByteArray

    /**
     * Encrypt given data
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to encrypt
     * *
     * @return encrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             encryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * In CUIAndroidKeyStoreEncryptionBase the chars are encoded as UTF-8 before encryption.
     */
    fun encrypt(key: String, data: CharArray): ByteArray

    /**
     * Encrypt given data
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to encrypt
     * *
     * @return encrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             encryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * The string is encoded as UTF-8 before encryption. The result is raw ciphertext bytes, not
     * Base64 text.
     */
    fun encrypt(key: String, data: String): ByteArray

    /**
     * Decrypt given data
     *
     * @param <E>
     * The data transformation output type
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to decrypt
     * *
     * @param conversion
     * *            conversion to apply to each byte in data
     * *
     * @return decrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             decryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * conversion is applied once per decrypted byte, in order. The list therefore has exactly as
     * many elements as the plaintext has bytes.
     */
    fun <E> decrypt(key: String, data: ByteArray, conversion: (Byte) -> E): List<E>

    /**
     * Decrypt given data
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to decrypt
     * *
     * @return decrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             decryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * data must be ciphertext produced by an encryption under the same key, using the IV saved by
     * the most recent such encryption.
     */
    fun decrypt(key: String, data: ByteArray): CharArray

    /**
     * Decrypt given data
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to decrypt
     * *
     * @return decrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             decryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * Each char of data is narrowed to one byte before decryption. Ciphertext must therefore be
     * passed as one char per byte.
     */
    fun decrypt(key: String, data: CharArray): CharArray

    /**
     * Decrypt given data
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to decrypt
     * *
     * @return decrypted data
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during
     * *             decryption)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * The string holds the ciphertext as Base64. In CUIAndroidKeyStoreEncryptionBase it is
     * decoded before decryption.
     */
    fun decrypt(key: String, data: String): CharArray

    /**
     * Recreate keys/passwords (replace existing)
     *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during key
     * *             (re-)generation)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * The existing key is deleted before a new one is created. Data encrypted before this call
     * cannot be decrypted afterwards.
     */
    fun recreateKeys()

    /**
     * Create a [CipherInputStream] for presenting clear values of data decryption upon reading
     * on the stream
     *
     * @param key
     * *            key name
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during cipher
     * *             creation)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    /**
     * The decryption cipher is prepared when the stream is created. The IV for key must therefore
     * already be stored at that point.
     */
    fun createCipherInputStream(key: String, inputStream: InputStream): CipherInputStream


    /**
     * Create a [CipherOutputStream] for encrypting data upon writing
     * on the stream
     *
     * @param key
     * *            key name
     * *
     * @throws GeneralSecurityException
     * *             (passed by sub-classes if an error occurred during cipher
     * *             creation)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    /**
     * Creating the stream already saves a new IV under key, even if nothing is written to it.
     */
    fun createCipherOutputStream(key: String, outputStream: OutputStream): CipherOutputStream
}
