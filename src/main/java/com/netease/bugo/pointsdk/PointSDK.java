/*
 * Eager singleton that connects the shared BasePointSDK behaviour to the XiaomiSDK channel
 * implementation; the private constructor leaves getInstance as the only way in.
 */
package com.netease.bugo.pointsdk;

import com.netease.bugo.pointsdk.common.BasePointSDK;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDK;
import com.netease.bugo.pointsdk.impl.XiaomiSDK;

public class PointSDK extends BasePointSDK implements IPointSDK {
    private static PointSDK instance = new PointSDK();

    public static PointSDK getInstance() {
        return instance;
    }

    private PointSDK() {
        super(new XiaomiSDK());
    }
}
