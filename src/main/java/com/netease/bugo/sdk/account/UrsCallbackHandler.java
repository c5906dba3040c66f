/*
 * Delivers the result of a single URS request to the Lua callback it was created with. On success
 * a URSAccount in result[0] and an id in result[1] become (0, null, token, id), and a null result
 * becomes (0, null). A failure forwards its params array unchanged as the Lua arguments, and a
 * cancel calls nothing.
 */
package com.netease.bugo.sdk.account;

import android.util.Log;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.login.AuthCallback;
import com.netease.loginapi.expose.vo.URSAccount;

import org.keplerproject.luajava.LuaObject;

public class UrsCallbackHandler implements AuthCallback {
    LuaObject callback;
    Object context;

    public UrsCallbackHandler(LuaObject callback,Object context) {
        this.callback  = callback;
        this.context = context;
    }
    @Override
    public void onSuccess(Object[] result) {
        try {
            Object[] objects;
            if(result != null) {
                URSAccount account = (URSAccount) result[0];
                String ursId = (String) result[1];

                objects = new Object[]{0,null,account.getToken(),ursId};
                Log.e("lua","urs call back with account");
            }else{
                Log.e("lua","urs call back no params");
                objects = new Object[]{0,null};
            }
            Core.getInstance().callLuaFunction(callback, context, objects);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object[] objects) {
        Core.getInstance().callLuaFunction(callback, context,objects);
    }

    @Override
    public void onCancel(Object[] objects) {

    }
}
