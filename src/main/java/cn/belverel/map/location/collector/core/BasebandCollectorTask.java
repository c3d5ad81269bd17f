/*
 * Reports cellular signal strength readings to a listener. initilazeCollector fills in a default
 * listener and config, then fails on a null context, a missing telephony service or an unknown SIM
 * state, and keeps the TelephonyManager. startCollector registers a PhoneStateListener for signal
 * strength changes. Each callback builds a BasebandDataResult with ids, carrier, time, a dBm value
 * and a network label, and passes it to onSuccess. stopCollector unregisters the listener and
 * clears the telephony manager and result listener, which the callback checks. startCollector uses
 * the manager directly, so initilazeCollector must succeed before it is called.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.belverel.map.location.collector.BasebandCollector;
import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.UserIdUtils;
import cn.belverel.map.location.collector.bean.BasebandDataResult;
import cn.belverel.map.location.collector.listener.BasebandCollectorResultListener;
import cn.belverel.map.location.collector.listener.DefaultCollectorResultListener;
import cn.belverel.map.utils.BasicPhoneInformation;

import java.util.List;

//baseband sensor task
public class BasebandCollectorTask extends BasebandCollector{

    /**
     * Set by initilazeCollector and cleared by stopCollector. The callback returns early while it
     * is null, so a callback already queued at stop time reports nothing.
     */
    private TelephonyManager telephonyManager;
    private BasebandSignalStrengthListener basebandSignalStrengthListener;
    private static final int OBJECT_POOL_SIZE = 50;
    private static final int CELLINFO_SUCCESS = 10001;
    private static final int CELLINFO_FAILED = 10002;
    public static final int TYPE_GSM = 1;
    public static final int TYPE_CDMA = 2;
    public static final int TYPE_LTE = 3;
    public static final int TYPE_WCDMA = 4;

    /**
     * A listener or config passed as null here is replaced with a default in initilazeCollector.
     */
    protected BasebandCollectorTask(Context context,
                                    CollectorConfig collectorConfig,
                                    BasebandCollectorResultListener basebandCollectorResultListener) {
        super(context, basebandCollectorResultListener, collectorConfig);
    }

    protected BasebandCollectorTask (Context context,
                                     CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    protected BasebandCollectorTask (Context context, BasebandCollectorResultListener basebandCollectorResultListener) {
        super(context, basebandCollectorResultListener, null);
    }

    @Override
    public boolean initilazeCollector() {
        // Defaults are filled first so that each failure below has a listener to report to.
        if (basebandCollectorResultListener == null) {
            basebandCollectorResultListener = DefaultCollectorResultListener.getBasebandCollectorResultListener();
        }

        if (collectorConfig == null) {
            collectorConfig = new CollectorConfig.Builder().build();
        }

        if (context == null) {
            basebandCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    FAILED_ID_CONTEXT_NULL,
                    "the context is null");
            return false;
        }
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            basebandCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    6,
                    "the baseband signal not available");
            return false;
        }

        // Only SIM_STATE_UNKNOWN fails this check; an absent, locked or ready SIM passes.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            basebandCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    5,
                    "the sim`s state is unknow");
            return false;
        }

        return true;
    }

    @Override
    public boolean startCollector() {
        // Readings arrive later through the callback, not through this return value. Each call
        // registers a new listener instance, which stopCollector unregisters.
        basebandSignalStrengthListener = new BasebandSignalStrengthListener();
        telephonyManager.listen(basebandSignalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return true;
    }

    @Override
    public boolean stopCollector() {
        if (telephonyManager != null) {
            if (basebandSignalStrengthListener != null) {
                // LISTEN_NONE stops all callbacks to this listener.
                telephonyManager.listen(basebandSignalStrengthListener, PhoneStateListener.LISTEN_NONE);
            }
            // After this, starting again needs initilazeCollector first, because startCollector
            // reads the field without a check.
            telephonyManager = null;
        }

        if (basebandCollectorResultListener != null) {
            // With the listener cleared, the callback's null checks skip both onSuccess and
            // onFailed.
            basebandCollectorResultListener = null;
        }

        return true;
    }

    private class BasebandSignalStrengthListener extends PhoneStateListener{

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (telephonyManager == null) {
                return;
            }
            BasebandDataResult basebandDataResult = new BasebandDataResult();
            // Both ids come from the shared UserIdUtils singleton, so each reading of one task
            // carries the same task id.
            basebandDataResult.setId(UserIdUtils.getInstance().getTask_Id());
            basebandDataResult.setUserId(UserIdUtils.getInstance().getUserId(context));
            basebandDataResult.setCarrierType(BasicPhoneInformation.getInstance(context).getProvider());
            basebandDataResult.setTimestamp(System.currentTimeMillis());
            // The LTE dBm is that of the first valid LTE part, or CellInfo.UNAVAILABLE without one.
            List<CellSignalStrengthLte> lteParts = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
            int ltedbm = lteParts.isEmpty() ? CellInfo.UNAVAILABLE : lteParts.get(0).getDbm();
            int asu = signalStrength.getGsmSignalStrength();
            // Converts GSM ASU to dBm. ASU 0 gives -113 dBm, 15 gives -83 dBm and 31 gives -51
            // dBm. ASU 99 means unknown, as on CDMA, and gives CellInfo.UNAVAILABLE.
            int dbm = asu == 99 ? CellInfo.UNAVAILABLE : -113 + 2 * asu;
            //LTE信号强度计算方法:
            if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE){
                // On LTE the LTE part's dBm is reported, for example "LTE" with -95, and the
                // ASU-derived value is ignored.
                basebandDataResult.setSignalStrength(ltedbm);
                basebandDataResult.setBasebandType("LTE");
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS){
                // The four 3G types are labelled WCDMA but use the dBm derived from the GSM ASU.
                basebandDataResult.setBasebandType("WCDMA");
                basebandDataResult.setSignalStrength(dbm);
            }else {
                // Every other network type, CDMA and unknown included, is labelled GSM. For
                // example, ASU 20 gives -113 + 40 = -73 dBm.
                basebandDataResult.setBasebandType("GSM");
                basebandDataResult.setSignalStrength(dbm);
            }

            if (basebandCollectorResultListener != null && basebandDataResult != null) {
                // The result goes out under the current task id, read again at report time.
                basebandCollectorResultListener.onSuccess(UserIdUtils.getInstance().getTask_Id(), basebandDataResult);
            }else if (basebandCollectorResultListener != null){
                basebandCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                        3, "结果为空");
            }
        }
    }
}
