/*
 * Key and IV are fixed, so equal texts always give equal hex, with two hex digits per ciphertext
 * byte.
 */
package fennozo.sportnews.Customs.Helper

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the values sent to the news API: AES-128-CBC over the text zero-padded to whole
 * 16-byte blocks (as mcrypt does), written out as lowercase hex so it fits in a URL path.
 */
class MCrypt {
    private val iv = "fnzSportNewsIv16"
    private val secretKey = "fnzSportNewsKey1"

    fun encrypt(text: String): String {
        val bytes = text.toByteArray(Charsets.UTF_8)
        // Rounds up to whole 16-byte blocks: 5 bytes give 16, 16 give 16 and 17 give 32; copyOf
        // fills the added bytes with zeros.
        val padded = bytes.copyOf((bytes.size + 15) / 16 * 16)
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(secretKey.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return cipher.doFinal(padded).joinToString("") { "%02x".format(it) }
    }
}
