/*
 * Builds Retrofit instances that decode JSON with Gson and send requests through one OkHttpClient,
 * created on first use. The base URL comes from the npf.api.base_url system property when set,
 * else from Constants.BASE_URL_API.
 */
package com.talmetec.npf.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServices {

    private static OkHttpClient client;

    public static Retrofit apiService(Context context) {
        return retrofit(sharedClient());
    }

    /* Timeouts in seconds */
    public static Retrofit apiService(Context context, int connect, int read, int write) {
        // newBuilder keeps the shared client's connection pool and dispatcher and overrides only
        // the three timeouts, so each call yields a new client and a new Retrofit.
        return retrofit(sharedClient().newBuilder()
                .connectTimeout(connect, TimeUnit.SECONDS)
                .readTimeout(read, TimeUnit.SECONDS)
                .writeTimeout(write, TimeUnit.SECONDS)
                .build());
    }

    /**
     * Synchronized so that concurrent first calls create just one client.
     */
    private static synchronized OkHttpClient sharedClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /* Callbacks run on the main thread, as Retrofit does on a device */
    private static Retrofit retrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("npf.api.base_url", Constants.BASE_URL_API))
                .client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
