package com.ixmedex.utils;

import java.util.concurrent.TimeUnit;

import m.b0;
import m.d0;
import m.e0;

public class HttpHelper {

    public static String postRequest(String url, e0 requestParams){

        b0.a clientBuilder = new b0.a();
        clientBuilder.G(60000, TimeUnit.MILLISECONDS);
        clientBuilder.H(60000, TimeUnit.MILLISECONDS);
        b0 client = clientBuilder.a();

        d0.a requestBuilder=new d0.a();
        requestBuilder.h(url);
        requestBuilder.f(requestParams);
        d0 request = requestBuilder.a();

        try {
            return client.b(request).p().a().n();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
