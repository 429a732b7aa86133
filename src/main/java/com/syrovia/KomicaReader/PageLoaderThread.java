/*
 * Runs reader.loadPages for the given pages on its own thread. It uses the form URL of the current
 * thread page, read when run starts.
 */
package com.syrovia.KomicaReader;

import java.util.List;

class PageLoaderThread extends Thread {
    final ReaderMain reader;
    final List pages;

    PageLoaderThread(ReaderMain reader, List pages) {
        super();
        this.reader = reader;
        this.pages = pages;
    }

    @Override
    public void run() {
        reader.loadPages(reader.threadPage.formUrl, pages);
    }
}
