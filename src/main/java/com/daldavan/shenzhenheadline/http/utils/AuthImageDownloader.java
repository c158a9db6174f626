package com.daldavan.shenzhenheadline.http.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Image downloader of the image loader: http(s) images are fetched with the app's OkHttp client
 * (same settings as the API calls); other URIs (file, content, assets, drawable) as usual.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Response response = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(imageUri).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Image request failed with response code " + response.code());
        }
        return response.body().byteStream();
    }
}
