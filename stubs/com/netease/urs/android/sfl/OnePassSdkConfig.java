// Stand-in for the URS one-pass (carrier number) login service: the one-pass business id.
package com.netease.urs.android.sfl;

public class OnePassSdkConfig {
    private final String bizId;

    public OnePassSdkConfig(String bizId) {
        this.bizId = bizId;
    }
}
