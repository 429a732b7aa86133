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
    final File gzFile;
    final File file;

    CacheWriter(HttpDiskCache cache, String encoding, File gzFile, File file) {
        super();
        this.cache = cache;
        this.encoding = encoding;
        this.gzFile = gzFile;
        this.file = file;
    }

    @Override
    public void abort () {
        // Deletes both files, so that neither half-written body is served later.
        file.delete();
        gzFile.delete();
    }

    @Override
    public OutputStream getBody () throws FileNotFoundException {
        // Gzip bodies go to the "-gz" file that CachedResponse unzips, and other bodies go to
        // the plain file.
        final boolean isGzipEncoding = encoding.toLowerCase(Locale.US).contains("gzip");
        if (isGzipEncoding) {
            return new FileOutputStream(gzFile);
        } else {
            return new FileOutputStream(file);
        }
    }
}
