// Stand-in for the URS one-pass (carrier number) login service: one OnePassSdk per URS product.
package com.netease.urs.android.sfl;

import java.util.HashMap;
import java.util.Map;

public class OnePassSdkFactory {
    private static final Map<String, OnePassSdk> sSdks = new HashMap<>();

    public static void init(String product, OnePassSdkConfig config) {
        sSdks.put(product, new OnePassSdk());
    }

    public static OnePassSdk getInstance(String product) {
        return sSdks.get(product);
    }
}
