package cn.belverel.map.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads facts about the phone from its system services.
 */
public class BasicPhoneInformation {

    private final TelephonyManager telephonyManager;

    private BasicPhoneInformation(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static BasicPhoneInformation getInstance(Context context) {
        return new BasicPhoneInformation(context);
    }

    /**
     * The carrier's name, or null when there is no telephony service.
     */
    public String getProvider() {
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }
}
