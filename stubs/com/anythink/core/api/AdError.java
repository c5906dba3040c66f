// Stand-in for the AnyThink ad SDK: an ad failure with its code and description.
package com.anythink.core.api;

public class AdError {
    private String code;
    private String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getFullErrorInfo() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]";
    }
}
