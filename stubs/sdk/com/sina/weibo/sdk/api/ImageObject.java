// Stand-in for the old Weibo SDK's image part of a share message (com.sina.weibo.sdk 3.x).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
