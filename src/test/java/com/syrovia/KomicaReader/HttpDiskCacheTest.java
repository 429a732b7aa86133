/*
 * Exercises HttpDiskCache as a java.net.ResponseCache over a temporary folder. Bodies written
 * through put()'s CacheRequest come back from get(), gzip bodies come back decoded and aborted
 * writes leave nothing behind. Pages are skipped while the owning reader has cacheDisabled set,
 * and google hosts are refused.
 */
package com.syrovia.KomicaReader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDiskCacheTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * connect() does nothing, so no network is touched, and the content encoding is the only
     * header this connection reports.
     */
    static URLConnection connection(String url, String encoding) throws Exception {
        return new URLConnection(new URL(url)) {
            @Override
            public void connect() {
            }

            @Override
            public String getContentEncoding() {
                return encoding;
            }
        };
    }

    /**
     * try-with-resources closes the body before the request is returned, so a caller can still
     * call abort() on it afterwards.
     */
    static CacheRequest store(HttpDiskCache cache, String url, String encoding, byte[] body) throws Exception {
        CacheRequest request = cache.put(URI.create(url), connection(url, encoding));
        try (OutputStream out = request.getBody()) {
            out.write(body);
        }
        return request;
    }

    /**
     * Returns null on a cache miss instead of failing.
     */
    static String read(HttpDiskCache cache, String url) throws Exception {
        CacheResponse response = cache.get(URI.create(url), "GET", null);
        return response == null ? null : new String(response.getBody().readAllBytes(), UTF_8);
    }

    /**
     * Each cache is built on a reader, whose cacheDisabled flag decides whether pages are served.
     */
    HttpDiskCache cache(ReaderMain reader) {
        return new HttpDiskCache(reader, dir.getRoot().getPath());
    }

    @Test
    public void storesPlainAndGzipBodies() throws Exception {
        HttpDiskCache cache = cache(Robolectric.buildActivity(ReaderMain.class).get());
        store(cache, "http://komica.org/pix/1.htm", null, "plain page".getBytes(UTF_8));
        assertEquals("plain page", read(cache, "http://komica.org/pix/1.htm"));
        // "plain page" is 10 bytes, so the stored entry reports a Content-Length of 10.
        assertEquals("10", cache.get(URI.create("http://komica.org/pix/1.htm"), "GET", null).getHeaders().get("Content-Length").get(0));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write("zipped page".getBytes(UTF_8));
        }
        store(cache, "http://komica.org/pix/2.htm", "gzip", zipped.toByteArray());
        // Stored with gzip encoding, read back as the decoded text.
        assertEquals("zipped page", read(cache, "http://komica.org/pix/2.htm"));

        // The gzip data is cut to its first 10 bytes and the request is aborted, so nothing may be
        // served for that URL.
        store(cache, "http://komica.org/pix/3.htm", "gzip", Arrays.copyOf(zipped.toByteArray(), 10)).abort();
        assertNull(read(cache, "http://komica.org/pix/3.htm"));
    }

    @Test
    public void pagesSkippedWhileCachingIsOffButImagesServed() throws Exception {
        ReaderMain reader = Robolectric.buildActivity(ReaderMain.class).get();
        HttpDiskCache cache = cache(reader);
        store(cache, "http://komica.org/pix/1.htm", null, "page".getBytes(UTF_8));
        store(cache, "http://komica.org/pix/src/1.png", null, "image".getBytes(UTF_8));
        // The flag is set after both entries are stored: the .htm page now misses while the .png
        // is still served.
        reader.cacheDisabled = true;
        assertNull(read(cache, "http://komica.org/pix/1.htm"));
        assertEquals("image", read(cache, "http://komica.org/pix/src/1.png"));
    }

    @Test
    public void googleHostsAreNeverStored() throws Exception {
        HttpDiskCache cache = cache(Robolectric.buildActivity(ReaderMain.class).get());
        // put() returns null, so there is no request to write a body into.
        assertNull(cache.put(URI.create("http://www.google.com/a.png"), connection("http://www.google.com/a.png", null)));
    }
}
