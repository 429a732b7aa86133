/*
 * Acts as a java.net ResponseCache that keeps HTTP bodies as files in one directory. Both get and
 * put name each file after the URL's host, path and query, escaped by sanitizeName, with a second
 * "-gz" name for gzip bodies. put hands the two files to a CacheWriter, and get wraps files that
 * exist in a CachedResponse. get reads ReaderMain's cacheDisabled flag on each lookup.
 */
package com.syrovia.KomicaReader;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;

class HttpDiskCache extends ResponseCache {
    final ReaderMain reader;
    final String cacheDir;
    HttpDiskCache(ReaderMain reader, String cacheDir) {
        super();
        this.reader = reader;
        this.cacheDir = cacheDir;
    }

    /**
     * For example, "host-/a/b.htm-null" becomes "host---sa-sb-dhtm--null": "-" escapes "-", "/",
     * "." and "&", so different paths keep different names, and a missing query appears as "null".
     */
    private String sanitizeName(String name) {
        return name.replace("-", "--")
                .replace("/", "-s")
                .replace(".", "-d")
                .replace("&", "-a");
    }

    @Override
    public CacheResponse get (URI uri, String requestMethod, Map requestHeaders) {
        final File file = new File(cacheDir, sanitizeName(uri.getHost() + "-" + uri.getPath() + "-" +uri.getQuery()));
        // The gzip name is the plain name plus "-gz" before escaping, so "host-/a-null" gives
        // "host---sa--null" and "host---sa--null--gz".
        final File gzFile = new File(cacheDir, sanitizeName(uri.getHost() + "-" + uri.getPath() + "-" +uri.getQuery() + "-gz"));
        // Images are still served from the cache when caching of pages is off.
        if (reader.cacheDisabled && !uri.toString().contains("png") && !uri.toString().contains("jpg") && !uri.toString().contains("bmp") && !uri.toString().contains("gif"))  return null;
        else if ((file.exists() && file.length() > 0)  || (gzFile.exists() && gzFile.length() > 0)) return new CachedResponse(this, file, gzFile);
        // Files of length zero count as missing. The image test matches "png", "jpg", "bmp" or
        // "gif" anywhere in the URL, not only at the end.
        return null;
    }

    @Override
    public CacheRequest put (URI uri, URLConnection conn) {
        // Hosts containing "google" are never cached; returning null tells the connection not to
        // store the response.
        if (uri.getHost().contains("google")) return null;
        // Names here come from conn.getURL(), while get builds them from the URI it is passed.
        final File file = new File(cacheDir, sanitizeName(conn.getURL().getHost() + "-" + conn.getURL().getPath() + "-" + conn.getURL().getQuery()));
        final File gzFile = new File(cacheDir, sanitizeName(conn.getURL().getHost() + "-" + conn.getURL().getPath() + "-" + conn.getURL().getQuery() + "-gz"));
        // A missing Content-Encoding becomes the string "null", which CacheWriter's gzip test
        // treats as a plain body and which keeps toLowerCase off a null.
        String encoding = conn.getContentEncoding()==null ? "null" : conn.getContentEncoding();

        return new CacheWriter(this, encoding, gzFile, file);
    }
}
