// Stand-in for okhttputils' postString builder: posts the content as text/plain UTF-8.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private String url;
    private String content;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    /**
     * A null url or content makes this throw NullPointerException, whereas okhttputils checks both
     * and throws IllegalArgumentException.
     */
    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(MEDIA_TYPE_PLAIN, content)).build());
    }
}
