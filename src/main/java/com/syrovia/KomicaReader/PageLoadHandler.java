/*
 * Passes the outcome of an asynchronous page request to ReaderMain.onPageLoaded. On success it
 * passes the body and the request URI with a null error; on failure it passes two nulls and the
 * error. onPageLoaded must therefore tell the cases apart by which arguments are null.
 */
package com.syrovia.KomicaReader;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class PageLoadHandler extends TextHttpResponseHandler {
    final ReaderMain reader;

    PageLoadHandler(ReaderMain reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        reader.onPageLoaded(response, getRequestURI().toString(), null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        error.printStackTrace();
        reader.onPageLoaded(null, null, error);
    }
}
