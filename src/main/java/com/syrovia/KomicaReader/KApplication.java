package com.syrovia.KomicaReader;

import android.app.Application;

import com.b.a.b.d_2;
import com.b.a.b.f_2;

public class KApplication extends Application {
	public static com.a.a.a.b httpClient = new com.a.a.a.b();
	
	@Override
	public void onCreate() {
		super.onCreate();
        httpClient.a("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.76 Safari/537.36");
		httpClient.a(true);
		// Apache HttpClient parameter: a redirect back to an already visited URL is followed
		// instead of failing.
		httpClient.a().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		
        d_2 options = new f_2()
        .a(true)
        .b(true)
        .a();
		com.b.a.b.h config = new com.b.a.b.j(getApplicationContext())
        .a(options)
        .a();
		com.b.a.b.g.a().a(config);
		
		com.b.a.c.d.a();
	}
}
