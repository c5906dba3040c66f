/*
 * Maps SDK result codes to English messages: 10000, 10001, 1001 and 1002 have fixed texts, and any
 * other code gives "Unknown error (code)".
 */
package com.netease.bugo.sdk.core;

/**
 * Error Code
 *
 */
class ErrorMessages {

    public static String getErrorMessage(int code) {

        switch (code) {
            case 10000:
                return "Run with exceptions";
            case 10001:
                return "Unknown error";

            case 1001:
                return "Login failed";

            case 1002:
                return "Login canceled";
        }

        return "Unknown error (" + code + ")";
    }

}
