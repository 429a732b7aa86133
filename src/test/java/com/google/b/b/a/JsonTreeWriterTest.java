/*
 * Drives JsonTreeWriter only through JsonWriter calls and compares the toString() of the tree it
 * returns.
 */
package com.google.b.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonTreeWriterTest {
    /**
     * Builds {"links":["a",2,true],"missing":null}. With serializeNulls false, the named null is
     * dropped together with its name.
     */
    static String tree(boolean serializeNulls) throws Exception {
        JsonTreeWriter writer = new JsonTreeWriter();
        writer.setSerializeNulls(serializeNulls);
        writer.beginObject().name("links").beginArray().value("a").value(2).value(true).endArray();
        writer.name("missing").nullValue().endObject();
        return writer.get().toString();
    }

    @Test
    public void buildsObjectWithArrayAndNull() throws Exception {
        assertEquals("{\"links\":[\"a\",2,true],\"missing\":null}", tree(true));
        assertEquals("{\"links\":[\"a\",2,true]}", tree(false));
    }

    @Test
    public void refusesNameOutsideObject() throws Exception {
        JsonTreeWriter writer = new JsonTreeWriter();
        writer.beginArray();
        try {
            // Inside an array, name() must throw IllegalStateException; reaching fail() means it
            // did not.
            writer.name("x");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
