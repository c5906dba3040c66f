/*
 * Streams gravity-sensor readings to a Lua callback. The constructor looks up the sensor once,
 * enableAsync stores the callback and registers this listener, onSensorChanged forwards readings
 * through mLuaCallback, and disable clears it and unregisters.
 */
package com.netease.bugo.sdk.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IGravity;

import org.keplerproject.luajava.LuaObject;

public class Gravity implements SensorEventListener, IGravity {
    private SensorManager mSensorManager;
    private Sensor mGravitySensor;
    private Core.LuaCallback mLuaCallback;

    /**
     * If the SDK context is null when this object is built, both fields stay null and every
     * enableAsync call returns {-9, "not supported"}.
     */
    public Gravity() {
        if (BugoSDK.getInstance().getContext() != null) {
            mSensorManager = (SensorManager) BugoSDK.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                // 获取重力感应器
                mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            }
        }
    }

    /**
     * 启用传感器
     */
    @Override
    public Object[] enableAsync(LuaObject callback, Object context) {
        // The callback is stored even when the sensor is missing, and a later enableAsync replaces
        // it.
        mLuaCallback = new Core.LuaCallback(context, callback);
        if (mGravitySensor != null) {
            mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_NORMAL); //注册事件，第三个参数是采样速率
            return new Object[]{0, null};
        } else {
            return new Object[]{-9, "not supported"};
        }
    }

    @Override
    public Object[] disable() {
        // Cleared first so that a reading still delivered before unregistering is dropped by the
        // null check in onSensorChanged.
        mLuaCallback = null;

        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);//反注册
        return new Object[]{0, null};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            if (mLuaCallback != null) {
                // Lua receives x, y and z in m/s² and then the event timestamp in nanoseconds.
                mLuaCallback.invoke(new Object[]{event.values[0], event.values[1], event.values[2], event.timestamp});
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
