package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.util.Base64
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

/**
 * Base class for encryption using AndroidKeyStore
 *
 * This class provides encryption methods given key's alias.
 * Silently delegates actual encryption and decryption to its subclasses by specifying cipher details.
 *
 */
abstract class CUIAndroidKeyStoreEncryptionBase
/**
 * Creates new instance of [CUIAndroidKeyStoreEncryptionBase] and loads the AndroidKeyStore.
 *
 * @param mContext
 * *            Android context
 */
@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
constructor(protected val mContext: Context)

    : CUIIEncryption {

    /**
     * Key store instance associated with key's alias, which was used on encryption
     */
    protected val mKeyStore: KeyStore

    /**
     * Returns the [name][.mAlias] of the AndroidKeyStore key this instance uses
     *
     * @return alias value
     */
    protected abstract val mAlias: String

    /**
     * The version used by this implementation's AndroidKeyStore implementation
     *
     * @return version number
     */
    abstract val version: Int

    // The AndroidKeyStore must be loaded before any entry can be read, created or deleted. It
    // takes no input stream, so null is passed.
    init {
        mKeyStore = KeyStore.getInstance("AndroidKeyStore")
        mKeyStore.load(null)
    }

    /**
     * Silently encrypts give data using AndroidKeyStoreEncryption
     *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to encrypt
     * *
     * @return encrypted data
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun encrypt(key: String, data: ByteArray): ByteArray {
        // Every call saves a new IV under key, replacing the IV saved by the previous encryption
        // under the same name.
        return prepareEncryptCipherAndSaveIv(key).doFinal(data)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun encrypt(key: String, data: CharArray): ByteArray {
        // Encoded as UTF-8, like encrypt(key, String), so every char keeps its value.
        val rawByteArray = String(data).toByteArray(Charset.forName("UTF-8"))

        return encrypt(key, rawByteArray)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun encrypt(key: String, data: String): ByteArray {
        // UTF-8 is named explicitly so the bytes do not depend on the platform default charset.
        // For example "é" becomes two bytes, 0xC3 0xA9.
        val dataRawBytes = data.toByteArray(Charset.forName("UTF-8"))

        return encrypt(key, dataRawBytes)
    }

    /**
     * Silently decrypts given data using AndroidKeyStoreEncryption
     *
     * @param <E>
     * *            Conversion result type
     * *
     * @param key
     * *            key name
     * *
     * @param data
     * *            data to decrypt
     * *
     * @param conversion
     * *            decryption byte conversion
     * *
     * @return decrypted data
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun <E> decrypt(key: String, data: ByteArray, conversion: (Byte) -> E): List<E> {
        val cipher = prepareDecryptCipher(key)

        // Decrypt the text
        val decryptedData = ArrayList<E>()

        // The whole input is decrypted in one doFinal call before any conversion runs. If doFinal
        // throws, no partial list is returned.
        for (currentByte in cipher.doFinal(data)) {
            decryptedData.add(conversion(currentByte))
        }

        return decryptedData
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun decrypt(key: String, data: ByteArray): CharArray {
        // The decrypted bytes are decoded as UTF-8, the charset encrypt uses for text.
        return String(decrypt(key, data, { it }).toByteArray(), Charset.forName("UTF-8")).toCharArray()

    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun decrypt(key: String, data: CharArray): CharArray {
        val byteData = ByteArray(data.size)

        for (i in data.indices) {
            // Each char holds one ciphertext byte in its low 8 bits. The result is then
            // decrypted as raw bytes.
            byteData[i] = data[i].toByte()
        }

        return decrypt(key, byteData)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun decrypt(key: String, data: String): CharArray {
        // The string holds the ciphertext as Base64, the form this class keeps its IVs in.
        return decrypt(key, Base64.decode(data, Base64.DEFAULT))
    }

    /**
     * Generates a random initialization vector of [IV_LENGTH] bytes.
     *
     * @return IvParameterSpec with the generated initialization vector
     */
    private fun generateIv(): IvParameterSpec {
        val secureRandom = SecureRandom()
        val bytes = ByteArray(IV_LENGTH)
        secureRandom.nextBytes(bytes)
        return IvParameterSpec(bytes)
    }

    /**
     * Deletes keys using [.mAlias]
     */
    @Throws(KeyStoreException::class)
    fun deleteKeys() {
        // Only the key store entry is removed. IVs saved in shared preferences are left in place.
        mKeyStore.deleteEntry(mAlias)
    }

    /**
     * Recreate keys by deleting existing and creating new one.
     *
     * @throws GeneralSecurityException
     * *             passed by sub-classes if an error occurred while trying to
     * *             create an encryption key
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun recreateKeys() {
        // The old entry is removed before createKey runs under the same alias. Anything encrypted
        // with the old key can no longer be decrypted afterwards.
        mKeyStore.deleteEntry(mAlias)
        createKey()
    }

    /**
     * Creates new keys using current [.mAlias]
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    abstract fun createKey()

    /**
     * Whether or not this implementation uses the default IV for its encryption scheme. If false, [.generateIv] is used
     *
     * @return boolean indicating whether the default IV is used
     */
    abstract fun usesDefaultIv(): Boolean

    /**
     * @param mode
     * *            One of [Cipher.ENCRYPT_MODE] or [Cipher.DECRYPT_MODE]
     * *
     * @param iv
     * *            Either use the default IV provided by the underlying AndroidKeyStore implementation or
     * *            provide a initialization vector.
     * *
     * @return the Encryption scheme's cipher
     * *
     * @throws GeneralSecurityException
     * *             if an error occurred while trying to create a Cipher instance (e.g. if the key spec specified by
     * *             the implementation was not supported, or if the underlying key did not exist in the key store)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    // iv is null only when usesDefaultIv() returns true. In that case the implementation leaves IV
    // choice to the cipher.
    abstract fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    override fun createCipherInputStream(key: String, inputStream: InputStream): CipherInputStream {
        // Decryption uses the IV saved by the most recent encryption under key. That encryption
        // must have happened before the stream is read.
        return CipherInputStream(inputStream, prepareDecryptCipher(key))
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    override fun createCipherOutputStream(key: String, outputStream: OutputStream): CipherOutputStream {
        // The IV is saved as soon as the stream is created, before any byte is written to it.
        return CipherOutputStream(outputStream, prepareEncryptCipherAndSaveIv(key))
    }

    /**
     * Prepares the encryption cipher, saves the cipher's IV in shared preferences and returns the cipher
     *
     * @param key
     * *            key name
     * *
     * @return the cipher used for encrypting given data (if all required Key Store parameters are provided)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    private fun prepareEncryptCipherAndSaveIv(key: String): Cipher {
        var iv: IvParameterSpec? = null

        // With the default IV, null is passed here. cipher.iv is read after prepareCipher, so the
        // IV actually used is always the one saved.
        if (!usesDefaultIv()) {
            iv = generateIv()
        }

        val cipher = prepareCipher(Cipher.ENCRYPT_MODE, iv)

        // Save the IV bytes for later retrieval to decrypt the date
        val sharedPreferences = mContext
                .getSharedPreferences(ENCRYPTION_IV_SHARED_PREFERENCES,
                        Context.MODE_PRIVATE)

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a decryption right after this in the same process sees the new IV.
        sharedPreferences.edit()
                .putString(key, Base64.encodeToString(cipher.iv, Base64.DEFAULT)).apply()

        return cipher
    }

    /**
     * Retrieves the key's IV and returns the cipher that uses it to be used for decryption
     *
     * @param key
     * *            key name
     * *
     * @return the cipher used for decrypting given data (if all required Key Store parameters are provided)
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    // An IV must already be saved under key. Ciphertext from an older encryption under the same
    // key name was made with a different IV and will not match the one read here.
    private fun prepareDecryptCipher(key: String): Cipher {
        // Prepare the decryption cipher with the stored IV
        return prepareCipher(Cipher.DECRYPT_MODE,
                IvParameterSpec(Base64.decode(
                        mContext.getSharedPreferences(
                                ENCRYPTION_IV_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                                .getString(key, null), Base64.DEFAULT)))
    }

    companion object {

        /**
         * The file name under which all IVs are stored. Changing it leaves every previously saved
         * IV unreachable.
         */
        private const val ENCRYPTION_IV_SHARED_PREFERENCES = "Symmetric encryption IV"

        /**
         * Length in bytes of generated IVs. It is used only when usesDefaultIv() returns false.
         */
        private const val IV_LENGTH = 16
    }
}
