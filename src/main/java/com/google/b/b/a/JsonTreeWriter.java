/*
 * Collects the calls of a JsonWriter into a Gson element tree instead of text. Each beginArray or
 * beginObject attaches a new container through put() and then pushes it on the stack c, so later
 * values land in it until the matching end call pops it; name() parks a key in pendingName for the
 * next put(). A value written with nothing open becomes product, which get() returns once every
 * container is closed. close() seals the writer. Calls out of order, such as a name inside an
 * array or endObject on an array, throw IllegalStateException.
 */
package com.google.b.b.a;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

/**
 * Builds an element tree in memory instead of writing text; get() returns the finished tree.
 */
public final class JsonTreeWriter extends JsonWriter {
    /**
     * JsonWriter needs a Writer to construct. The value and structure calls are overridden to
     * build the tree, so this Writer only backs the superclass, and any path that reaches it fails
     * with AssertionError.
     */
    private static final Writer UNWRITABLE_WRITER = new UnwritableWriter();
    // Put on the stack by close() so that no further writes are accepted
    private static final JsonPrimitive SENTINEL_CLOSED = new JsonPrimitive("closed");
    // Property name waiting for its value
    private String pendingName;
    // Open arrays and objects, innermost last
    private final List c;
    // Top-level element once the document is complete
    private JsonElement product;

    public JsonTreeWriter ()
    {
        super(UNWRITABLE_WRITER);
        c = new ArrayList();
        // Until a value is written, get() returns JsonNull.INSTANCE, the same element nullValue()
        // writes.
        product = JsonNull.INSTANCE;
    }

    /**
     * Attaches one finished element where the call order says it belongs: to the open object under
     * pendingName, as the document when nothing is open, or to the open array. For example,
     * beginObject(), name("a"), value(1) ends with {"a":1}.
     */
    private void put (JsonElement element)
    {
        // When element.isJsonNull() holds and getSerializeNulls() is false, both the name and the
        // value are dropped. The name is cleared either way, so the next value needs a new name.
        if (pendingName != null) {
            if (!element.isJsonNull() || getSerializeNulls())
            {
                ((JsonObject)peek()).add(pendingName, element);
            }
            pendingName = null;
            return;
        }
        // With nothing open, the value becomes the document itself; a second top-level value
        // replaces the first.
        if (c.isEmpty())
        {
            product = element;
            return;
        }
        JsonElement parent = peek();
        // A value without a pending name is only accepted inside an element opened by beginArray().
        if (!(parent instanceof JsonArray))
        {
            throw new IllegalStateException();
        } else
        {
            ((JsonArray)parent).add(element);
            return;
        }
    }

    /**
     * Callers check c.isEmpty() first, because on an empty stack get(-1) throws
     * IndexOutOfBoundsException. Only JsonElements are pushed, so the cast holds.
     */
    private JsonElement peek ()
    {
        return (JsonElement)c.get(c.size() - 1);
    }

    @Override
    public JsonWriter value (long l)
    {
        put(new JsonPrimitive(Long.valueOf(l)));
        return this;
    }

    /**
     * Null goes through nullValue() so that the serializeNulls rule applies. Unless the writer is
     * lenient, NaN and infinities are refused: value(Double.NaN) throws IllegalArgumentException,
     * while a lenient writer stores it.
     */
    @Override
    public JsonWriter value (Number number)
    {
        if (number == null)
        {
            return nullValue();
        }
        if (!isLenient())
        {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
            {
                throw new IllegalArgumentException((new StringBuilder()).append("JSON forbids NaN and infinities: ").append(number).toString());
            }
        }
        put(new JsonPrimitive(number));
        return this;
    }

    /**
     * The name stays pending until put() consumes it. endObject() and endArray() refuse while one
     * is waiting, so a name without a value can't close its object.
     */
    @Override
    public JsonWriter name (String s)
    {
        // A name is only accepted inside an element opened by beginObject(), and only one may be pending at
        // a time.
        if (c.isEmpty() || pendingName != null)
        {
            throw new IllegalStateException();
        }
        if (!(peek() instanceof JsonObject))
        {
            throw new IllegalStateException();
        } else
        {
            pendingName = s;
            return this;
        }
    }

    @Override
    public JsonWriter value (boolean flag) 
    {
        put(new JsonPrimitive(Boolean.valueOf(flag)));
        return this;
    }

    /**
     * While c still holds containers, or the close() marker, the tree is unfinished, and the
     * exception message lists the stack.
     */
    public JsonElement get()
    {
        if (!c.isEmpty())
        {
            throw new IllegalStateException((new StringBuilder()).append("Expected one JSON element but was ").append(c).toString());
        } else
        {
            return product;
        }
    }

    @Override
    public JsonWriter beginArray()
    {
        JsonArray s = new JsonArray();
        // Attach before pushing. Otherwise the new container would receive itself as a child.
        put(s);
        c.add(s);
        return this;
    }

    @Override
    public JsonWriter value (String s)
    {
        if (s == null)
        {
            return nullValue();
        } else
        {
            put(new JsonPrimitive(s));
            return this;
        }
    }

    /**
     * Only pops the stack. The array was already attached by beginArray(), so closing it adds
     * nothing to the tree.
     */
    @Override
    public JsonWriter endArray()
    {
        if (c.isEmpty() || pendingName != null)
        {
            throw new IllegalStateException();
        }
        if (!(peek() instanceof JsonArray))
        {
            throw new IllegalStateException();
        } else
        {
            c.remove(c.size() - 1);
            return this;
        }
    }

    /**
     * A second close() throws IOException, because the marker from the first call leaves c
     * non-empty.
     */
    @Override
    public void close() throws IOException
    {
        if (!c.isEmpty())
        {
            throw new IOException("Incomplete document");
        } else
        {
            // The marker keeps the stack non-empty, so later values and get() throw
            // IllegalStateException.
            c.add(SENTINEL_CLOSED);
            return;
        }
    }

    @Override
    public JsonWriter beginObject()
    {
        JsonObject object = new JsonObject();
        put(object);
        c.add(object);
        return this;
    }

    @Override
    public JsonWriter endObject()
    {
        if (c.isEmpty() || pendingName != null)
        {
            throw new IllegalStateException();
        }
        if (!(peek() instanceof JsonObject))
        {
            throw new IllegalStateException();
        } else
        {
            c.remove(c.size() - 1);
            return this;
        }
    }

    /**
     * Inside an array the null is always added. Only a named null in an object can be dropped, by
     * put().
     */
    @Override
    public JsonWriter nullValue()
    {
        put(JsonNull.INSTANCE);
        return this;
    }
}
