// Stand-in for okhttputils' GET request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.Request;

public class GetBuilder {
    private String url;
    private final Headers.Builder headers = new Headers.Builder();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addHeader(String key, String val) {
        // A repeated key adds one more header here; okhttputils keeps only the last value per key.
        headers.add(key, val);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).headers(headers.build()).get().build());
    }
}
