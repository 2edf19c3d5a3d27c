/*
 * Sends a blocking POST with a new OkHttp client for each call and 60-second read and write
 * timeouts, then returns the response body as text. HTTP error statuses still return their body.
 * Any exception, including one from a missing body, is printed and yields an empty string. The
 * call must run off the Android main thread.
 */
package com.ixmedex.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHelper {

    public static String postRequest(String url, RequestBody requestParams){

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(60000, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder=new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(requestParams);
        Request request = requestBuilder.build();

        try {
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
