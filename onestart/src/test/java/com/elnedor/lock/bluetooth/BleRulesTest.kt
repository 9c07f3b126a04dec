/*
 * Checks the pure helpers under BleManager: the hex codec that turns command text into
 * characteristic bytes and back, and the MAC comparison and formatting. The round trip runs write
 * then read for ASCII and non-ASCII text. The edge cases pin null for empty or null bytes, false
 * for empty or null addresses, and an empty result when formatting an empty address.
 */
package com.elnedor.lock.bluetooth

import com.elnedor.lock.bluetooth.utils.BleCompareUtils
import com.elnedor.lock.bluetooth.utils.BlueDataUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The BLE text codec and MAC rules that BleManager and BleConnectManager rest on. */
class BleRulesTest {

    @Test
    fun commandTextRoundTripsThroughWriteAndReadPaths() {
        // The last command has non-ASCII characters, so multi-byte UTF-8 must survive both
        // directions.
        for (cmd in listOf("1:300:abc", "2:1234:key", "钥匙:1")) {
            // write path (BleManager.writeBleHexStrValue) gives the text's own bytes
            val wire = BlueDataUtils.toByteArray(BlueDataUtils.bin2hex(cmd))
            assertArrayEquals(cmd.toByteArray(Charsets.UTF_8), wire)
            // read path (onCharacteristicRead)
            assertEquals(cmd, BlueDataUtils.decode(BlueDataUtils.bytesToHexString2(wire)))
        }
        // Each character becomes its two hex digits, so "1:" gives 31 then 3A; case is normalised
        // before comparing.
        assertEquals("313A", BlueDataUtils.bin2hex("1:").uppercase())
        assertNull(BlueDataUtils.bytesToHexString2(ByteArray(0)))
        assertNull(BlueDataUtils.bytesToHexString2(null))
    }

    @Test
    fun macAddressesCompareWithoutCaseOrColonsAndFormat() {
        assertTrue(BleCompareUtils.isTargetAddress("AABBCCDDEEFF", "aa:bb:cc:dd:ee:ff"))
        assertTrue(BleCompareUtils.isTargetAddress("AA:BB:CC:DD:EE:FF", "AABBCCDDEEFF"))
        assertFalse(BleCompareUtils.isTargetAddress("AABBCCDDEEFF", "AA:BB:CC:DD:EE:00"))
        assertFalse(BleCompareUtils.isTargetAddress("", ""))
        assertFalse(BleCompareUtils.isTargetAddress(null, "AABBCCDDEEFF"))
        assertEquals("AA:BB:CC:DD:EE:FF", BleCompareUtils.macFormat("AABBCCDDEEFF"))
        assertEquals("", BleCompareUtils.macFormat(""))
    }
}
