/*
 * Checks each string hash extension against a fixed lowercase hex digest of "abc".
 */
package com.brivaren

import com.brivaren.lib.utils.md5
import com.brivaren.lib.utils.sha1
import com.brivaren.lib.utils.sha256
import com.brivaren.lib.utils.sha512
import org.junit.Assert.assertEquals
import org.junit.Test

/** The hash helpers give lowercase hex. */
class HashTest {
    @Test
    fun hashesAreLowercaseHex() {
        // The lengths follow the digest sizes: 32 hex characters for MD5, 40 for SHA-1, 64 for
        // SHA-256 and 128 for SHA-512.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".md5())
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", "abc".sha1())
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", "abc".sha256())
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd" +
            "454d4423643ce80e2a9ac94fa54ca49f", "abc".sha512())
    }
}
