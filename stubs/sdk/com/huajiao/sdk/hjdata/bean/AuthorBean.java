// Stand-in for the Huajiao live SDK's user bean (com.huajiao.sdk.hjdata.bean.AuthorBean).
package com.huajiao.sdk.hjdata.bean;

public class AuthorBean {

    public String uid;

    public AuthorBean(String uid) {
        this.uid = uid;
    }

    public String getFirstRowDes() {
        return uid;
    }
}
