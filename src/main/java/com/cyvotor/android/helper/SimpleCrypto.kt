package com.cyvotor.android.helper

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES encryption of the values stored in the preferences, with a key derived from a seed.
 * The result is hex: a random IV followed by the cipher text.
 */
object SimpleCrypto {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_LENGTH = 16

    fun encrypt(seed: String?, clear: String): String {
        val iv = ByteArray(IV_LENGTH)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(clear.toByteArray(Charsets.UTF_8))
        return toHex(iv + encrypted)
    }

    fun decrypt(seed: String?, enc: String): String {
        val bytes = toBytes(enc)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed), IvParameterSpec(bytes, 0, IV_LENGTH))
        val decrypted = cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH)
        return String(decrypted, Charsets.UTF_8)
    }

    // 128-bit AES key from the SHA-256 digest of the seed
    private fun getKey(seed: String?): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256").digest((seed ?: "").toByteArray(Charsets.UTF_8))
        return SecretKeySpec(digest.copyOf(16), "AES")
    }

    private fun toHex(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }

    private fun toBytes(hex: String): ByteArray {
        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            bytes[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        }
        return bytes
    }
}
