/*
 * Translates negative result codes from the channel SDK into this SDK's own error codes, with one
 * table for login and one for pay. Zero passes through as success, and any code not listed becomes
 * 1000.
 */
package com.netease.bugo.pointsdk.impl;

public class ErrorProcess {
    public static int getLoginErrorCode(int errorCode) {
        switch (errorCode) {
            case -1000:
                return 1001;
            case -1001:
                return 1007;
            case -2000:
                return 2001;
            case -3001:
            case -3003:
            case -3004:
                return 2002;
            case -3002:
                return 1003;
        }
        if (errorCode == 0)
            return 0;
        return 1000;
    }

    /**
     * The -1000, -1001 and -2000 mappings are the same as for login; for example -4002 maps to
     * 2002, and an unlisted -5 maps to 1000.
     */
    public static int getPayErrorCode(int errorCode) {
        switch (errorCode) {
            case -1000:
                return 1001;
            case -1001:
                return 1007;
            case -2000:
                return 2001;
            case -4001:
                return 4001;
            case -4002:
                return 2002;
            case -4003:
                return 4002;
            case -4004:
                return 4003;
        }
        if (errorCode == 0)
            return 0;
        return 1000;
    }

}
