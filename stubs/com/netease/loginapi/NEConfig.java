// Stand-in for the URS account sign-in service: the configuration of one URS product.
package com.netease.loginapi;

public class NEConfig {
    private final String id;

    public NEConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
