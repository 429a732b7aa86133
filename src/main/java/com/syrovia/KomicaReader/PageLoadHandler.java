package com.syrovia.KomicaReader;

import org.apache.http.Header;

class PageLoadHandler extends com.a.a.a.s {
    final ReaderMain reader;

    PageLoadHandler(ReaderMain reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void a(int statusCode, Header[] headers, String response) {
        // Hands the body and base URI to onPageLoaded.
        reader.onPageLoaded(response, b().toString(), null);
    }

    @Override
    public void a(int statusCode, Header[] headers, String responseBody, Throwable error) {
        error.printStackTrace();
        // On failure, page and base are null and the error is passed, so onPageLoaded must handle
        // both cases.
        reader.onPageLoaded(null, null, error);
    }
}
