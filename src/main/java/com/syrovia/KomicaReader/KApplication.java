/*
 * Sets up, once per process, the shared async HTTP client and the global image loader before any
 * activity runs.
 */
package com.syrovia.KomicaReader;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

public class KApplication extends Application {
	/**
	 * Static so every class reaches the same client; it is created at class load and only
	 * configured in onCreate.
	 */
	public static AsyncHttpClient httpClient = new AsyncHttpClient();
	
	@Override
	public void onCreate() {
		super.onCreate();
        httpClient.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.76 Safari/537.36");
		httpClient.setEnableRedirects(true);
		// Lets a redirect chain that revisits an earlier URL be followed instead of rejected.
		httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .defaultDisplayImageOptions(options)
        .build();
		// The image loader must be initialised before first use; display calls then cache in
		// memory and on disk by default.
		ImageLoader.getInstance().init(config);
		
		L.disableLogging();
	}
}
