/*
 * Hashes strings to fixed-length hex text: sha256 gives 64 characters and sha512 gives 128, each
 * byte as two digits with any leading zero kept.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.security.MessageDigest

object HashUtils {
    fun sha256(input: String): String = hash("SHA-256", input)

    fun sha512(input: String): String = hash("SHA-512", input)

    // Lower-case hex of the digest of the UTF-8 bytes
    private fun hash(algorithm: String, input: String): String {
        return MessageDigest.getInstance(algorithm)
            .digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
