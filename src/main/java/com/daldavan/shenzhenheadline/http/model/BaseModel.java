package com.daldavan.shenzhenheadline.http.model;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.http.utils.RequestHeaderUtils;

/**
 * Request envelope: {"head": device and user fields, "body": the request's parameters}.
 */
public class BaseModel {

    private Head head;
    private Body body;

    public BaseModel(Body body) {
        this.head = RequestHeaderUtils.getHead(PekingApplication.getPekingAppContext());
        this.body = body;
    }
}
