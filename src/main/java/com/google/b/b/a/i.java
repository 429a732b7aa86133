package com.google.b.b.a;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an element tree in memory instead of writing text; a() returns the finished tree.
 */
public final class i extends com.google.b.d.f {
    private static final Writer a = new j();
    // Put on the stack by close() so that no further writes are accepted
    private static final com.google.b.z b = new com.google.b.z("closed");
    // Property name waiting for its value
    private String d;
    // Open arrays and objects, innermost last
    private final List c;
    // Top-level element once the document is complete
    private com.google.b.u e;

    public i ()
    {
        super(a);
        c = new ArrayList();
        // Until a value is written, a() returns w.a, the same element f() writes.
        e = com.google.b.w.a;
    }

    private void a (com.google.b.u element)
    {
        // When element.j() holds and i() is false, both the name and the value are dropped. The
        // name is cleared either way, so the next value needs a new name.
        if (d != null) {
            if (!element.j() || i())
            {
                ((com.google.b.x)j()).a(d, element);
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
        com.google.b.u parent = j();
        // A value without a pending name is only accepted inside an element opened by b().
        if (!(parent instanceof com.google.b.s))
        {
            throw new IllegalStateException();
        } else
        {
            ((com.google.b.s)parent).a(element);
            return;
        }
    }

    private com.google.b.u j ()
    {
        return (com.google.b.u)c.get(c.size() - 1);
    }

    @Override
    public com.google.b.d.f a (long l)
    {
        a(new com.google.b.z(Long.valueOf(l)));
        return this;
    }

    @Override
    public com.google.b.d.f a (Number number)
    {
        if (number == null)
        {
            return f();
        }
        if (!g())
        {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
            {
                throw new IllegalArgumentException((new StringBuilder()).append("JSON forbids NaN and infinities: ").append(number).toString());
            }
        }
        a(new com.google.b.z(number));
        return this;
    }

    @Override
    public com.google.b.d.f a (String s)
    {
        // A name is only accepted inside an element opened by d(), and only one may be pending at
        // a time.
        if (c.isEmpty() || d != null)
        {
            throw new IllegalStateException();
        }
        if (!(j() instanceof com.google.b.x))
        {
            throw new IllegalStateException();
        } else
        {
            d = s;
            return this;
        }
    }

    @Override
    public com.google.b.d.f a (boolean flag) 
    {
        a(new com.google.b.z(Boolean.valueOf(flag)));
        return this;
    }

    public com.google.b.u a()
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
    public com.google.b.d.f b()
    {
        com.google.b.s s = new com.google.b.s();
        // Attach before pushing. Otherwise the new container would receive itself as a child.
        a(s);
        c.add(s);
        return this;
    }

    @Override
    public com.google.b.d.f b (String s)
    {
        if (s == null)
        {
            return f();
        } else
        {
            a(new com.google.b.z(s));
            return this;
        }
    }

    @Override
    public com.google.b.d.f c()
    {
        if (c.isEmpty() || d != null)
        {
            throw new IllegalStateException();
        }
        if (!(j() instanceof com.google.b.s))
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
    public com.google.b.d.f d()
    {
        com.google.b.x object = new com.google.b.x();
        a(object);
        c.add(object);
        return this;
    }

    @Override
    public com.google.b.d.f e()
    {
        if (c.isEmpty() || d != null)
        {
            throw new IllegalStateException();
        }
        if (!(j() instanceof com.google.b.x))
        {
            throw new IllegalStateException();
        } else
        {
            c.remove(c.size() - 1);
            return this;
        }
    }

    @Override
    public com.google.b.d.f f()
    {
        a(com.google.b.w.a);
        return this;
    }
}
