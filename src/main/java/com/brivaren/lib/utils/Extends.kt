/*
 * Hex-encodes string digests under several MessageDigest algorithms. All of them share one private
 * encoder that hashes the UTF-8 bytes and writes two lowercase hex digits per byte.
 */
package com.brivaren.lib.utils

import java.security.MessageDigest

fun String.sha512() = this.hashString("SHA-512")

fun String.sha256() = this.hashString("SHA-256")

fun String.sha1() = this.hashString("SHA-1")

fun String.md5() = this.hashString("MD5")

private fun String.hashString(type: String): String {
    val HEX_CHARS = "0123456789ABCDEF"
    val bytes = MessageDigest
            .getInstance(type)
            .digest(this.toByteArray())
    val result = StringBuilder(bytes.size * 2)

    bytes.forEach {
        val i = it.toInt()
        // The mask after the shift drops the sign bits: byte 0xAB is -85 as Int, which gives 0xA
        // and then 0xB, or "ab" once lowercased.
        result.append(HEX_CHARS[i shr 4 and 0x0f])
        result.append(HEX_CHARS[i and 0x0f])
    }

    return result.toString().lowercase()
}
