// Stand-in for the URS one-pass (carrier number) login service. There is no carrier here: the
// device's number is the one a test's own call set through setCarrierMobile (none by default, so
// every request fails), a ticket is issued for it, and a ticket logs in once. Answers arrive later
// on the main thread.
package com.netease.urs.android.sfl;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.urs.android.sfl.callback.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OnePassSdk {
    private static String sCarrierMobile;
    // Issued tickets and the number each was issued for.
    private static final Map<String, String> sTickets = new HashMap<>();

    /** Only tests call this: the device's number as the carrier knows it, or null for none. */
    public static void setCarrierMobile(String mobile) {
        sCarrierMobile = mobile;
    }

    public void tryGetPhoneNumber(final Callback<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sCarrierMobile == null) {
                    callback.onError(-1, "取号失败");
                } else {
                    callback.onSuccess(mask(sCarrierMobile));
                }
            }
        });
    }

    public void getOnePassLoginTicket(final Callback<OnePassLoginTicket> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sCarrierMobile == null) {
                    callback.onError(-1, "取号失败");
                    return;
                }
                String ticket = UUID.randomUUID().toString();
                sTickets.put(ticket, sCarrierMobile);
                callback.onSuccess(new OnePassLoginTicket(ticket, mask(sCarrierMobile)));
            }
        });
    }

    public void doTicketLogin(final String ticket, LoginOptions options, final Callback<URSAccount> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sTickets.remove(ticket) == null) {
                    callback.onError(-2, "ticket无效");
                } else {
                    callback.onSuccess(new URSAccount(UUID.randomUUID().toString()));
                }
            }
        });
    }

    // 138****5678
    private static String mask(String mobile) {
        if (mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
