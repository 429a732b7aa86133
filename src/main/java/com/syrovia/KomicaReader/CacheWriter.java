package com.syrovia.KomicaReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.util.Locale;

class CacheWriter extends CacheRequest {
    final HttpDiskCache cache;
    final String encoding;
    final File file;
    final File gzFile;

    CacheWriter(HttpDiskCache cache, String encoding, File file, File gzFile) {
        super();
        this.cache = cache;
        this.encoding = encoding;
        this.file = file;
        this.gzFile = gzFile;
    }

    @Override
    public void abort () {
        // Deletes both files, so that neither half-written body is served later.
        file.delete();
        gzFile.delete();
    }

    @Override
    public OutputStream getBody () throws FileNotFoundException {
        // With HttpDiskCache's argument order, gzip bodies go to the "-gz" file that
        // CachedResponse unzips, and other bodies go to the plain file.
        final boolean isGzipEncoding = encoding.toLowerCase(Locale.US).contains("gzip");
        if (isGzipEncoding) {
            return new FileOutputStream(file);
        } else {
            return new FileOutputStream(gzFile);
        }
    }
}
