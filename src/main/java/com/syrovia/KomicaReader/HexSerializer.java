/*
 * Turns a Serializable object into a string of letters and back again. serialize uses Java
 * serialization and then toHex, which writes each byte as two letters; deserialize runs fromHex
 * and then reads the object back. Read failures are printed and give null.
 */
package com.syrovia.KomicaReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public class HexSerializer {
    public static String serialize(Serializable o) {
        // A null object becomes the empty string, which deserialize maps back to null.
        if (o == null) return "";

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(b);
            objectOutputStream.writeObject(o);
            objectOutputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return toHex(b.toByteArray());
    }

    // Each nibble is written as a letter from 'a' to 'p'.
    public static String toHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // For byte 0x3C the high nibble 3 gives 'd' and the low nibble 12 gives 'm', so "dm".
            // The mask keeps a negative byte in range, so -1 (0xFF) gives "pp".
            int halfbyte = (data[i] >> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((char) ('a' + halfbyte));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);

        }
        return buf.toString();
    }

    public static byte[] fromHex(String hex) {
        byte[] binary = new byte[hex.length()/2];
        for (int i = 0; i < hex.length(); i+=2) {
            // Subtracting 'a' restores each nibble. The high one is shifted left four places and
            // the low one is added: "dm" gives 48 + 12 = 60, which is 0x3C.
            binary[i/2] = (byte)((hex.charAt(i)-'a') << 4);
            binary[i/2] += (byte)(hex.charAt(i+1)-'a');
        }
        return binary;
    }

    public static Object deserialize(String str) {
        if (str == null) return null;
        if (str.length() == 0) return null;

        ByteArrayInputStream b = new ByteArrayInputStream(fromHex(str));
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(b);
            return objectInputStream.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
