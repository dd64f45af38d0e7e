/*
 * Maps Android telephony objects, namely a CellInfo, a ServiceState or a CellSignalStrength, to a
 * CellTechnology value by testing their concrete subclass. Each method returns null when nothing
 * matches, including a null argument, since instanceof is false for null. The CellInfo and
 * signal-strength mappings test TDSCDMA and NR only on API 29 or later. The ServiceState mapping
 * works from the cell identity of a registered network entry instead.
 */
package com.pelmelix.m2sdk.data_collection.network.cell_info;

import android.os.Build;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import java.util.Iterator;

public final class CellTypeResolver {
    /**
     * LTE, CDMA, GSM and WCDMA are tested first on every API level; an unknown subclass yields
     * null.
     */
    public static final CellTechnology fromCellInfo(CellInfo cellInfo) {
        CellTechnology tech = null;
        if (cellInfo instanceof CellInfoLte) {
            tech = CellTechnology.LTE;
        } else if (cellInfo instanceof CellInfoCdma) {
            tech = CellTechnology.CDMA;
        } else if (cellInfo instanceof CellInfoGsm) {
            tech = CellTechnology.GSM;
        } else if (cellInfo instanceof CellInfoWcdma) {
            tech = CellTechnology.WCDMA;
        } else if (Build.VERSION.SDK_INT >= 29) {
            if (cellInfo instanceof CellInfoTdscdma) {
                return CellTechnology.TDSCDMA;
            }
            if (cellInfo instanceof CellInfoNr) {
                return CellTechnology.NR;
            }
        }
        return tech;
    }

    /**
     * Returns null for a null ServiceState, for a null registration list, or when no entry is both
     * registered and carrying a cell identity.
     */
    public static final CellTechnology fromServiceState(ServiceState serviceState) {
        CellIdentity identity;
        Iterable networkRegistrationInfoList;
        CellIdentity cellIdentity = null;
        if (serviceState == null || (networkRegistrationInfoList = serviceState.getNetworkRegistrationInfoList()) == null) {
            identity = null;
        } else {
            Iterator it = networkRegistrationInfoList.iterator();
            Object next;
            // Linear search for the first entry that is registered and has a non-null cell
            // identity; when the loop runs out, next is reset to null so that a last non-matching
            // entry is not used.
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                NetworkRegistrationInfo networkRegistrationInfo = (NetworkRegistrationInfo) next;
                if (networkRegistrationInfo.isRegistered() && networkRegistrationInfo.getCellIdentity() != null) {
                    break;
                }
            }
            NetworkRegistrationInfo registeredInfo = (NetworkRegistrationInfo) next;
            if (registeredInfo != null) {
                cellIdentity = registeredInfo.getCellIdentity();
            }
            identity = cellIdentity;
        }
        CellTechnology tech = null;
        // For example, a registered entry whose identity is a CellIdentityNr yields NR, while an
        // unregistered LTE entry ahead of it is skipped.
        if (identity instanceof CellIdentityLte) {
            tech = CellTechnology.LTE;
        } else if (identity instanceof CellIdentityCdma) {
            tech = CellTechnology.CDMA;
        } else if (identity instanceof CellIdentityGsm) {
            tech = CellTechnology.GSM;
        } else if (identity instanceof CellIdentityWcdma) {
            tech = CellTechnology.WCDMA;
        } else if (identity instanceof CellIdentityTdscdma) {
            tech = CellTechnology.TDSCDMA;
        } else if (identity instanceof CellIdentityNr) {
            tech = CellTechnology.NR;
        }
        return tech;
    }

    /**
     * Follows the same order and the same API-29 guard as fromCellInfo, keyed on the
     * signal-strength subclass rather than the cell-info subclass.
     */
    public static final CellTechnology fromSignalStrength(CellSignalStrength cellSignalStrength) {
        CellTechnology tech = null;
        if (cellSignalStrength instanceof CellSignalStrengthLte) {
            tech = CellTechnology.LTE;
        } else if (cellSignalStrength instanceof CellSignalStrengthCdma) {
            tech = CellTechnology.CDMA;
        } else if (cellSignalStrength instanceof CellSignalStrengthGsm) {
            tech = CellTechnology.GSM;
        } else if (cellSignalStrength instanceof CellSignalStrengthWcdma) {
            tech = CellTechnology.WCDMA;
        } else if (Build.VERSION.SDK_INT >= 29) {
            if (cellSignalStrength instanceof CellSignalStrengthTdscdma) {
                return CellTechnology.TDSCDMA;
            }
            if (cellSignalStrength instanceof CellSignalStrengthNr) {
                return CellTechnology.NR;
            }
        }
        return tech;
    }
}
