// Stand-in for the URS account sign-in service: a signed-in account and its token.
package com.netease.loginapi.expose.vo;

public class URSAccount {
    private final String token;

    public URSAccount(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
