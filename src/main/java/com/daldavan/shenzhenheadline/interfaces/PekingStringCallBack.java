/*
 * String-response callback with separate error and success paths, each carrying an int id.
 */
package com.daldavan.shenzhenheadline.interfaces;

public interface PekingStringCallBack {
    void onError(Exception e, int id);

    void onSuccess(String response, int id);
}
