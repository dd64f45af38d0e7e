/*
 * Fills the inherited JSON object with the identity and signal readings of a TD-SCDMA cell and
 * marks it with type "tdscdma".
 */
package com.cyleren;

import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthTdscdma;

import org.json.JSONException;
import org.json.JSONObject;

public final class TdscdmaCellInfo extends BaseCellInfo {

    public TdscdmaCellInfo(CellInfoTdscdma cellInfo, DeviceSdkChecker sdkChecker) {
        super(cellInfo, sdkChecker);

        // A JSONException stops the filling, and the keys already written stay in place.
        try {
            CellSignalStrengthTdscdma signalStrengthTdscdma = cellInfo.getCellSignalStrength();
            CellIdentityTdscdma cellIdentityTdscdma = cellInfo.getCellIdentity();

            json.put("type", "tdscdma");
            json.put("cid", cellIdentityTdscdma.getCid());
            json.put("cpid", cellIdentityTdscdma.getCpid());
            json.put("lac", cellIdentityTdscdma.getLac());
            json.put("uarfcn", cellIdentityTdscdma.getUarfcn());
            // A missing MCC or MNC is stored as JSONObject.NULL, so the key is still present,
            // holding JSON null.
            json.put("mcc", cellIdentityTdscdma.getMccString() == null ? JSONObject.NULL : cellIdentityTdscdma.getMccString());
            json.put("mnc", cellIdentityTdscdma.getMncString() == null ? JSONObject.NULL : cellIdentityTdscdma.getMncString());
            json.put("asu", signalStrengthTdscdma.getAsuLevel());
            json.put("dbm", signalStrengthTdscdma.getDbm());
            json.put("level", signalStrengthTdscdma.getLevel());
            json.put("rscp", signalStrengthTdscdma.getRscp());
            // The additional PLMN list is added only when the checker reports support; otherwise
            // the key is absent.
            if (sdkChecker.isAdditionalPlmnsSupported()) {
                json.put("additional_plmns", BaseCellInfo.additionalPlmns(cellIdentityTdscdma));
            }
        } catch (JSONException ignored) {
        }
    }
}
