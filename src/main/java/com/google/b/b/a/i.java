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
 * Builds an element tree in memory instead of writing text; a() returns the finished tree.
 */
public final class i extends JsonWriter {
    private static final Writer a = new j();
    // Put on the stack by close() so that no further writes are accepted
    private static final JsonPrimitive b = new JsonPrimitive("closed");
    // Property name waiting for its value
    private String d;
    // Open arrays and objects, innermost last
    private final List c;
    // Top-level element once the document is complete
    private JsonElement e;

    public i ()
    {
        super(a);
        c = new ArrayList();
        // Until a value is written, a() returns JsonNull.INSTANCE, the same element nullValue()
        // writes.
        e = JsonNull.INSTANCE;
    }

    private void a (JsonElement element)
    {
        // When element.isJsonNull() holds and getSerializeNulls() is false, both the name and the
        // value are dropped. The name is cleared either way, so the next value needs a new name.
        if (d != null) {
            if (!element.isJsonNull() || getSerializeNulls())
            {
                ((JsonObject)j()).add(d, element);
            }
            d = null;
            return;
        }
        // With nothing open, the value becomes the document itself; a second top-level value
        // replaces the first.
        if (c.isEmpty())
        {
            e = element;
            return;
        }
        JsonElement parent = j();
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

    private JsonElement j ()
    {
        return (JsonElement)c.get(c.size() - 1);
    }

    @Override
    public JsonWriter value (long l)
    {
        a(new JsonPrimitive(Long.valueOf(l)));
        return this;
    }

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
        a(new JsonPrimitive(number));
        return this;
    }

    @Override
    public JsonWriter name (String s)
    {
        // A name is only accepted inside an element opened by beginObject(), and only one may be pending at
        // a time.
        if (c.isEmpty() || d != null)
        {
            throw new IllegalStateException();
        }
        if (!(j() instanceof JsonObject))
        {
            throw new IllegalStateException();
        } else
        {
            d = s;
            return this;
        }
    }

    @Override
    public JsonWriter value (boolean flag) 
    {
        a(new JsonPrimitive(Boolean.valueOf(flag)));
        return this;
    }

    public JsonElement a()
    {
        if (!c.isEmpty())
        {
            throw new IllegalStateException((new StringBuilder()).append("Expected one JSON element but was ").append(c).toString());
        } else
        {
            return e;
        }
    }

    @Override
    public JsonWriter beginArray()
    {
        JsonArray s = new JsonArray();
        // Attach before pushing. Otherwise the new container would receive itself as a child.
        a(s);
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
            a(new JsonPrimitive(s));
            return this;
        }
    }

    @Override
    public JsonWriter endArray()
    {
        if (c.isEmpty() || d != null)
        {
            throw new IllegalStateException();
        }
        if (!(j() instanceof JsonArray))
        {
            throw new IllegalStateException();
        } else
        {
            c.remove(c.size() - 1);
            return this;
        }
    }

    @Override
    public void close() throws IOException
    {
        if (!c.isEmpty())
        {
            throw new IOException("Incomplete document");
        } else
        {
            // The marker keeps the stack non-empty, so later values and a() throw
            // IllegalStateException.
            c.add(b);
            return;
        }
    }

    @Override
    public JsonWriter beginObject()
    {
        JsonObject object = new JsonObject();
        a(object);
        c.add(object);
        return this;
    }

    @Override
    public JsonWriter endObject()
    {
        if (c.isEmpty() || d != null)
        {
            throw new IllegalStateException();
        }
        if (!(j() instanceof JsonObject))
        {
            throw new IllegalStateException();
        } else
        {
            c.remove(c.size() - 1);
            return this;
        }
    }

    @Override
    public JsonWriter nullValue()
    {
        a(JsonNull.INSTANCE);
        return this;
    }
}
