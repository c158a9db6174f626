/*
 * Shared response header: numeric error code, error message and long timestamp.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;

public class BaseResponseHead implements Serializable {
    public int error_code;
    public String error_msg;
    public long timestamp;
}
