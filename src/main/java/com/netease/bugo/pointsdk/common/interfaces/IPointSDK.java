package com.netease.bugo.pointsdk.common.interfaces;

/**
 * Marks the channel SDK the platform uses (PointSDK); its calls are BasePointSDK's.
 */
public interface IPointSDK {
}
