/*
 * Builds Retrofit service proxies that share one process-wide cookie store, keyed by the top
 * private domain of each request URL. getInstance creates the single HttpManager lazily with
 * double-checked locking. createApi assembles a Gson converter, an OkHttp client with optional
 * body logging and a cookie jar, and the call adapter factories. The cookie jar passes response
 * cookies to saveCookies and reads them back for requests, both under a lock on the store map, so
 * every API built here sends cookies that any of them received for the same domain.
 */
package com.cydetec.common.vr.rtc.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    /**
     * Volatile is needed for double-checked locking, so that another thread never sees a partly
     * constructed instance.
     */
    private static volatile HttpManager sInstance = null;

    private HttpManager() {
    }

    /**
     * Maps a top private domain to its cookie list; code in this class reads and writes it only
     * while synchronized on the map itself.
     */
    private final HashMap<String, List<Cookie>> mCookieStore = new HashMap<>();

    public HashMap<String, List<Cookie>> getCookieStore() {
        return mCookieStore;
    }

    /**
     * 按请求的主域名保存，与读取时同一个key；同名的cookie以新的为准，其余保留
     */
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        synchronized (mCookieStore) {
            // A fresh list is built rather than editing the stored one, so a list already returned
            // by loadForRequest is never changed afterwards.
            List<Cookie> stored = new ArrayList<>();
            List<Cookie> old = mCookieStore.get(url.topPrivateDomain());
            if (old != null) {
                stored.addAll(old);
            }
            for (Cookie cookie : cookies) {
                // Matching is by name alone, ignoring path and domain. With stored a=1 and b=2 and
                // a response setting a=3, the result is b=2, a=3.
                Iterator<Cookie> iterator = stored.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().name().equals(cookie.name())) {
                        iterator.remove();
                    }
                }
                stored.add(cookie);
            }
            mCookieStore.put(url.topPrivateDomain(), stored);
        }
    }

    public static HttpManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    public <S> S createApi(String baseUri, boolean isDebug, Class<S> service) {
        final Gson gson = new GsonBuilder().
                enableComplexMapKeySerialization()
                .serializeNulls()
                .create();

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        if (isDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor = HttpLoggingInterceptor.createLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }


        httpClientBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                saveCookies(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                synchronized (mCookieStore) {
                    List<Cookie> cookies = mCookieStore.get(url.topPrivateDomain());
                    // The stored list itself is returned when present; a new empty list is
                    // returned when the domain has no cookies.
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            }
        });

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUri)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .client(httpClientBuilder.build());
        Retrofit retrofit = builder.build();
        return retrofit.create(service);
    }

    public <S> S createApi(boolean isDebug, boolean isOverSeas, Class<S> service) {
        // The base URL is chosen by RtcUri from the debug and overseas flags.
        return createApi(RtcUri.getUriBase(isDebug, isOverSeas), isDebug, service);
    }

}
