/*
 * Serves a cached HTTP body from disk as a java.net CacheResponse. HttpDiskCache.get creates it
 * with the plain file and the "-gz" file, and CacheWriter decides which of the two a body was
 * written to. getBody unzips the gzip file on the fly and falls back to the plain file.
 */
package com.syrovia.KomicaReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.zip.GZIPInputStream;

class CachedResponse extends CacheResponse {
    final HttpDiskCache cache;
    final File file;
    final File gzFile;

    CachedResponse (HttpDiskCache cache, File file, File gzFile) {
        super();
        this.cache = cache;
        this.file = file;
        this.gzFile = gzFile;
    }

    @Override
    public InputStream getBody () throws IOException {
        // The gzip file wins whenever it exists, even if the plain file exists too.
        if (gzFile.exists()) {
            return new GZIPInputStream(new FileInputStream(gzFile));
        } else {
            return new FileInputStream(file);
        }
    }

    @Override
    public java.util.Map getHeaders () {
        // Only Content-Length is reported, and only for the plain file: the unzipped length of
        // the "-gz" file is not known.
        java.util.Map headers = new java.util.HashMap();
        if (!gzFile.exists()) headers.put("Content-Length", java.util.Arrays.asList(String.valueOf(file.length())));
        return headers;
    }
}
