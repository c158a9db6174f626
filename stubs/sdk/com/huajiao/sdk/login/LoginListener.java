// Stand-in for the Huajiao live SDK's login listener (com.huajiao.sdk.login.LoginListener); 0 means logged in.
package com.huajiao.sdk.login;

public interface LoginListener {

    void onLoginResult(int result);
}
