/*
 * Pins down ConvertUtils with worked values: command checksums and length bytes, integers and
 * times in both byte orders, packet splitting, the MAC-based UUID, and the bounds applied to
 * measure time and resistance.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.exception.ParamTypeNotMatchException;
import com.dravanex.blecenter.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The protocol byte conversions, one test a rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertUtilsTest {

    /**
     * The checksum is the low byte of the sum of the bytes before it: 0x10 + 0xF5 = 0x105 gives
     * 0x05, and 0xA1 + 0x06 + 0x02 + 0x03 + 0xFF = 0x1AB gives 0xAB, where 0x1FF was cut to 0xFF.
     */
    @Test
    public void commandsCarryChecksumAndLength() {
        assertArrayEquals(new byte[]{0x10, (byte) 0xF5, 0x05}, ConvertUtils.cmdWithCheckSum(0x10, 0xF5));
        // Byte, Integer, arrays and lists mix; the length byte counts the checksum too.
        assertArrayEquals(new byte[]{(byte) 0xA1, 0x06, 0x02, 0x03, (byte) 0xFF, (byte) 0xAB},
                ConvertUtils.cmdWithCntCheckSum((byte) 0xA1, new int[]{0x02}, Arrays.asList(0x03, 0x1FF)));
        // A String is not an accepted element type.
        assertThrows(ParamTypeNotMatchException.class, () -> ConvertUtils.objectArrayConvertToByteArray("A1"));
    }

    @Test
    public void numbersConvertInBothByteOrders() {
        assertArrayEquals(new byte[]{0x00, 0x00, 0x12, 0x34}, ConvertUtils.int2Bytes(0x1234, 4, false));
        assertArrayEquals(new byte[]{0x34, 0x12, 0x00, 0x00}, ConvertUtils.int2Bytes(0x1234, 4, true));
        byte[] bigEndian = ConvertUtils.int2TwoByte(300, false);
        byte[] littleEndian = ConvertUtils.int2TwoByte(300, true);
        // twoByte2Int takes the high byte first, so the little-endian pair goes in swapped; 300 is
        // 0x012C.
        assertEquals(300, ConvertUtils.twoByte2Int(bigEndian[0], bigEndian[1]));
        assertEquals(300, ConvertUtils.twoByte2Int(littleEndian[1], littleEndian[0]));
        // 0x01F4 is 500, times the factor: 5.0 at 0.01 and 50.0 at 0.1.
        assertEquals(5.0, ConvertUtils.twoByte2Double((byte) 0x01, (byte) 0xF4, 0.01), 0);
        assertEquals(50.0, ConvertUtils.twoByte2Double((byte) 0x01, (byte) 0xF4, 0.1), 0);
    }

    @Test
    public void timesRoundTrip() {
        // 2023-11-14 22:13:20 UTC, a Tuesday.
        long utc = 1700000000L;
        // The year comes low byte first (2023 = 0x07E7), then month, day, hour, minute, second and
        // weekday, 2 here for a Tuesday.
        byte[] ymdhms = ConvertUtils.utcYMDHMS2Bytes(utc, true);
        assertArrayEquals(new byte[]{(byte) 0xE7, 0x07, 11, 14, 22, 13, 20, 2}, ymdhms);
        assertEquals(utc, ConvertUtils.bytesYMDHMS2Utc(ymdhms));

        byte[] diff = ConvertUtils.diffSecondUtc2Bytes(utc);
        assertEquals(utc, ConvertUtils.diffSecondBytes2Utc(diff[0], diff[1], diff[2], diff[3]));
    }

    @Test
    public void packetsSplitIntoFirstMiddleAndRemainder() {
        // After a 20-byte first chunk come 16-byte chunks, and 50 - 20 - 16 leaves 14 for the last
        // one.
        ArrayList<byte[]> chunks = ConvertUtils.splitArray(new byte[50], 20, 16);
        assertEquals(3, chunks.size());
        assertEquals(20, chunks.get(0).length);
        assertEquals(16, chunks.get(1).length);
        assertEquals(14, chunks.get(2).length);
        // 36 splits exactly into 20 and 16, so no empty chunk is added.
        assertEquals(2, ConvertUtils.splitArray(new byte[36], 20, 16).size());
        byte[] small = new byte[20];
        // An input that fits within the first size comes back as the very same array.
        assertSame(small, ConvertUtils.splitArray(small, 20, 16).get(0));
    }

    @Test
    public void uuidIsBuiltFromTheReversedMac() {
        // The fefe prefix, then the MAC bytes reversed, then 0102 and the number 3 as one byte,
        // zero-filled to 16 bytes.
        assertEquals(UUID.fromString("fefeffee-ddcc-bbaa-0102-030000000000"),
                ConvertUtils.buildUuid("AA:BB:CC:DD:EE:FF", "0102", 3));
        assertNull(ConvertUtils.buildUuid("AA:BB:CC", "0102", 3));
        assertEquals("AA:BB:CC:DD:EE:FF", ConvertUtils.byte2Mac(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF}));
    }

    @Test
    public void measurementsAreFixedAtTheirBounds() {
        long now = ConvertUtils.getCurrentSeconds();
        long yearAgo = now - 31536000L;
        assertEquals(yearAgo + 60, ConvertUtils.fixMeasureTime(yearAgo + 60));
        // A time more than a year old becomes one at or after now; a future time comes back
        // earlier than the one given.
        assertTrue(ConvertUtils.fixMeasureTime(yearAgo - 60) >= now);
        assertTrue(ConvertUtils.fixMeasureTime(now + 60) < now + 60);
        assertEquals(59999, ConvertUtils.fixResistance(59999));
        assertEquals(0, ConvertUtils.fixResistance(60000));
    }
}
