package com.bradania.android.sdk.playback;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.AppHashUtil;
import com.bradania.android.sdk.data.SignalStrengthCollector;
import com.bradania.android.sdk.telephony.TelephonyManagerHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Must run on its own thread. Looper.prepare lets the listener callbacks arrive on this thread,
 * and Looper.loop blocks it until the looper quits.
 */
class SignalMonitor implements Runnable {

    final Context context;
    final ArrayList changes;
    final HashMap stateLog;
    final HashMap strengthLog;
    final SignalStrengthCollector collector;

    private String lastStateHash;
    private String lastStrengthHash;
    private String lastCellInfo;

    /**
     * The collections passed in are filled in place and are shared with the caller. They are
     * plain, unsynchronized ArrayList and HashMap instances.
     */
    public SignalMonitor(Context context, ArrayList cellIdLog, HashMap stateChanges, SignalStrengthCollector strenthCollector, HashMap strengthChanges) {
        this.context = context;
        this.changes = cellIdLog;
        this.stateLog = stateChanges;
        this.collector = strenthCollector;
        this.strengthLog = strengthChanges;
        lastStateHash = "";
        lastStrengthHash = "";
        lastCellInfo = null;
    }

    @Override
    public void run() {
        Looper.prepare();
        PhoneStateHelper.setListener(new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                try {
                    String newCellId = AppHashUtil.getCellId(context, TelephonyManagerHolder.getInstance().getTelephonyManager(context));

                    // The first callback only records the cell id. Later changes are logged as
                    // "old|new", with ids compared case-insensitively.
                    if (lastCellInfo != null && !newCellId.equalsIgnoreCase(lastCellInfo)) {
                        changes.add(lastCellInfo + "|" + newCellId);
                    }
                    lastCellInfo = newCellId;

                    if (serviceState != null && !AppHashUtil.hashOf(stateLog.toString()).contentEquals(lastStateHash)) {
                        stateLog.put(System.currentTimeMillis(), serviceState.toString());
                        lastStateHash = AppHashUtil.hashOf(stateLog.toString());
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                try {
                    // Every callback is passed to the collector, including repeats and null.
                    collector.record(signalStrength);

                    // A strength is logged only when its text differs from the last one logged.
                    // Keys are epoch ms, so two entries in the same millisecond overwrite each
                    // other.
                    if (signalStrength != null && !AppHashUtil.hashOf(signalStrength.toString()).contentEquals(lastStrengthHash)) {
                        strengthLog.put(System.currentTimeMillis(), signalStrength.toString());
                        lastStrengthHash = AppHashUtil.hashOf(signalStrength.toString());
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        });

        TelephonyManagerHolder.getInstance().getTelephonyManager(context).listen(PhoneStateHelper.getListener(), PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        Looper.loop();
    }
}
