// Stand-in for the Cocos2d-x engine's reflection helper: plain Java reflection.
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {

    /**
     * Calls the public method of that name and parameter types; null when it fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class[] parameterTypes, Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            Log.e("Cocos2dxReflectionHelper", "cannot call " + methodName, e);
            return null;
        }
    }
}
