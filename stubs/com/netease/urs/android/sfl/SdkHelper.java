// Stand-in for the URS one-pass (carrier number) login service: tells the SIM's carrier from its
// operator code (MCC+MNC) as the phone reports it.
package com.netease.urs.android.sfl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.TelephonyManager;

/**
 * Sorts the SIM's carrier for one-pass login: without the phone-state permission it gives
 * NO_PERMISSION, otherwise the SIM operator code picks CM, CT or CU, and any other code gives
 * UNKNOWN.
 */
public class SdkHelper {
    public enum OperatorType {
        UNKNOWN, NO_PERMISSION, CM, CT, CU
    }

    public static OperatorType getOperatorType(Context context) {
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return OperatorType.NO_PERMISSION;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimOperator()) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return OperatorType.CM;
            case "46003":
            case "46005":
            case "46011":
                return OperatorType.CT;
            case "46001":
            case "46006":
            case "46009":
                return OperatorType.CU;
            default:
                return OperatorType.UNKNOWN;
        }
    }
}
