/*
 * Checks that HexSerializer turns an object into text drawn only from the letters a to p and back
 * into an equal value, and that null is kept as the empty string.
 */
package com.syrovia.KomicaReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HexSerializerTest {
    @Test
    public void objectRoundTripsThroughLettersAToP() {
        String[][] menu = { { "http://komica.org/pix/index.htm" }, { "Pixmicat board" } };
        String text = HexSerializer.serialize(menu);
        assertTrue(text.matches("[a-p]+"));
        assertArrayEquals(menu, (String[][]) HexSerializer.deserialize(text));
        // Two bytes give four letters, two per byte.
        assertEquals("padm", HexSerializer.toHex(new byte[] { (byte) 0xF0, 0x3C }));
    }

    @Test
    public void nullIsStoredAsEmptyText() {
        assertEquals("", HexSerializer.serialize(null));
        assertNull(HexSerializer.deserialize(""));
    }
}
