/*
 * Builds LTE MNSI records from Android telephony data for the strategy's API range, and checks
 * their RF values. buildMnsi reads the serving LTE cell identity and signal strength from an
 * MnsiBuilder through NetworkUtils and picks a final strength with findSignalStrength. It fills
 * LTE fields with fillLteFields, then applies cell state, location and finalization, and stores
 * the record as the SDK's primary cell MNSI. Last, it classifies the record with isValid and
 * canBeSaved. buildFromCellInfo makes a record from one CellInfo entry stamped with the current
 * time. applyNetworkInfo layers operator data onto a record, and isLteValid backs validateLte.
 */
package com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellIdentityLte
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthLte
import com.pelmelix.m2sdk.business.models.CELLINFO_TYPE
import com.pelmelix.m2sdk.business.models.CompatChecker
import com.pelmelix.m2sdk.business.models.M2Location
import com.pelmelix.m2sdk.business.models.MNSI
import com.pelmelix.m2sdk.data_collection.mnsi_builder_strategies.MnsiBuilder
import com.pelmelix.m2sdk.data_collection.network.cell_info.CellTechnology
import com.pelmelix.m2sdk.external.SDKState
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.testing.business.ValidationResult
import com.pelmelix.m2sdk.utils.NetworkUtils

internal class CellInfoStrategyLteMin26(context: Context):CellInfoStrategy(context) {
    override val cellType: CellTechnology
        get() = CellTechnology.LTE

    /**
     * The range 26..<29 excludes its upper bound, so this returns true for 26, 27 and 28 and false
     * for 29.
     */
    override fun isSupportedApiLevel(apiLevelInt: Int): Boolean {
        return apiLevelInt in 26..< 29
    }

    /**
     * Mutates and returns the same ValidationResult so it can be chained. It only ever adds the
     * "RF_LTE" reason and clears isValid, and never sets isValid back to true.
     */
    override fun ValidationResult.validateLte(
        mnsi: MNSI
    ): ValidationResult {
        if (!mnsi.isLteValid()) {
            this.reasons.add("RF_LTE")
            this.isValid = false
        }
        return this
    }

    /**
     * The steps run in order and later ones overwrite earlier ones. Snapshot roaming is replaced
     * by service-state roaming, and snapshot MCC/MNC are replaced by values from the LTE CellInfo
     * when both exist. For example, a snapshot MCC of 310 with an LTE cell reporting "311" ends as
     * 311.
     */
    override fun MNSI.applyNetworkInfo(
        builder: MnsiBuilder
    ): MNSI {
        val networkInfoSnapshot = builder.networkInfoSnapshot
        // Most snapshot fields are copied only while the network is active, but phoneType below
        // needs only a matching phone type.
        if (networkInfoSnapshot != null && builder.isNetworkActive() && builder.isPhoneTypeMatch(networkInfoSnapshot.phoneType)) {
            this.roaming = networkInfoSnapshot.roaming
            this.stateData = networkInfoSnapshot.stateData
            this.simState = networkInfoSnapshot.simState
            this.networkMcc = networkInfoSnapshot.networkMcc
            this.networkMnc = networkInfoSnapshot.networkMnc
            this.networkOperatorName = networkInfoSnapshot.networkOperatorName
            this.networkCountryIso = networkInfoSnapshot.networkCountryIso
        }
        if (networkInfoSnapshot != null && builder.isPhoneTypeMatch(networkInfoSnapshot.phoneType)) {
            this.phoneType = networkInfoSnapshot.phoneType
        }
        val serviceState = builder.serviceState
        if (serviceState != null) {
            this.roaming = serviceState.roaming
            // Fall back to the package manager when the context check throws
            val permissionResult = try {
                context.checkCallingOrSelfPermission(permission.ACCESS_FINE_LOCATION)
            } catch (e: RuntimeException) {
                CompatChecker.checkPermission(context.packageManager, "getPackageManager(...)", context, permission.ACCESS_FINE_LOCATION)
            }
            // The operator name from the service state replaces the snapshot value only with fine
            // location permission; otherwise the snapshot name, if any, is kept.
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                this.networkOperatorName = serviceState.operatorAlphaLong
            }
        }
        val mccMncForLte = NetworkUtils.extractMccMnc(
            NetworkUtils.findCellInfo(
                builder.cellInfoList,
                CellTechnology.LTE
            )
        )
        // The non-null assertions depend on hasMccMnc having confirmed both parts. toInt throws if
        // either part is not numeric.
        if (NetworkUtils.hasMccMnc(mccMncForLte)) {
            this.networkMcc = mccMncForLte.first!!.toInt()
            this.networkMnc = mccMncForLte.second!!.toInt()
        }
        return this
    }

    /**
     * Returns null unless the entry yields both a CellIdentityLte and a CellSignalStrengthLte. The
     * non-LTE branches keep a value only when the safe cast to the LTE type succeeds.
     */
    override fun buildFromCellInfo(builder: MnsiBuilder, cellInfo: CellInfo): MNSI? {
        val cellIdentityLte: CellIdentityLte? = when {
            cellInfo is CellInfoCdma -> cellInfo.cellIdentity as? CellIdentityLte

            cellInfo is CellInfoGsm -> cellInfo.cellIdentity as? CellIdentityLte
            cellInfo is CellInfoLte -> cellInfo.cellIdentity
            // CellInfoNr and CellInfoTdscdma are checked only from API 29, because those classes
            // are absent on older platforms.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr -> cellInfo.cellIdentity as? CellIdentityLte
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma -> cellInfo.cellIdentity as? CellIdentityLte
            cellInfo is CellInfoWcdma -> cellInfo.cellIdentity as? CellIdentityLte
            else -> null
        }

        var cellSignalStrengthLte: CellSignalStrengthLte? = null
        if (cellInfo is CellInfoCdma) {
            cellSignalStrengthLte = cellInfo.cellSignalStrength as? CellSignalStrengthLte
        } else if (cellInfo is CellInfoGsm) {
            cellSignalStrengthLte = cellInfo.cellSignalStrength as? CellSignalStrengthLte
        } else if (cellInfo is CellInfoLte) {
            cellSignalStrengthLte = cellInfo.cellSignalStrength
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr) {
            cellSignalStrengthLte = cellInfo.cellSignalStrength as? CellSignalStrengthLte
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma) {
            cellSignalStrengthLte = cellInfo.cellSignalStrength as? CellSignalStrengthLte
        } else if (cellInfo is CellInfoWcdma) {
            cellSignalStrengthLte = cellInfo.cellSignalStrength as? CellSignalStrengthLte
        }

        if (cellIdentityLte == null || cellSignalStrengthLte == null) {
            return null
        }

        // Unlike buildMnsi, which uses the time paired with the chosen signal strength, this
        // record is stamped with the wall-clock time at build.
        val time = System.currentTimeMillis()
        var mnsiObj = createMnsi(builder, time, cellSignalStrengthLte)
        mnsiObj = mnsiObj.fillLteFields(cellSignalStrengthLte, cellIdentityLte, builder)
        mnsiObj = NetworkUtils.applyCellInfo(mnsiObj, cellInfo)
        // The connection status is read only from API 28, the first level where CellInfo exposes
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mnsiObj.cellConnectionStatus = cellInfo.cellConnectionStatus
        }
        mnsiObj.cellInfoType = CELLINFO_TYPE.LTE
        return mnsiObj

    }

    /**
     * Returns null when there is no primary snapshot, cell identity, final signal strength, or
     * valid record. Otherwise the pair's first value is 1 if canBeSaved accepts the record against
     * lastMnsi, or 2 if it does not.
     */
    override fun buildMnsi(
        builder: MnsiBuilder,
        location: M2Location?,
        secondary: MnsiBuilder?,
        lastMnsi: MNSI?
    ): Pair<Int, MNSI?>? {
        val logger = M2SDKLogger.getLogger("MNSI")
        logger.d("MNSI_BUILDER", " Use CellInfoStrategyLteMin26 Subscriber " + builder.subscriber)

        // Nothing is read from the builder without a primary snapshot.
        builder.primarySnapshot ?: return null

        val cellIdentity = NetworkUtils.getCellIdentity<CellIdentityLte>(
            builder.currentServiceState,
            builder.cellInfoList,
            CellTechnology.LTE
        )

        val cellSignalStrengthForValidity = NetworkUtils.getSignalStrength<CellSignalStrengthLte>(
            builder,
            CellTechnology.LTE,
            cellIdentity
        )

        var currentSignalStrength: CellSignalStrengthLte? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val currentStrength = builder.currentSignalStrength
            // Picks the first LTE entry among the current per-technology strengths, or null if
            // none is LTE.
            currentSignalStrength = currentStrength?.cellSignalStrengths?.firstOrNull { it is CellSignalStrengthLte } as CellSignalStrengthLte?
        }

        val finalSignalStrength = findSignalStrength(
            cellSignalStrengthForValidity,
            currentSignalStrength,
            builder,
            secondary
        )

        if (cellIdentity == null || finalSignalStrength.second == null) {
            return null
        }

        // The first element of findSignalStrength's result goes in the slot where
        // buildFromCellInfo passes its timestamp.
        var lteMnsi = createMnsi(builder, finalSignalStrength.first.toLong(), finalSignalStrength.second!!)
        lteMnsi = lteMnsi.fillLteFields(finalSignalStrength.second as CellSignalStrengthLte, cellIdentity, builder)

        lteMnsi = NetworkUtils.applyCellState(lteMnsi, builder.cellInfoList, builder.currentServiceState)

        lteMnsi = applyLocation(lteMnsi, location)

        lteMnsi = finalizeMnsi(lteMnsi)
        lteMnsi.cellInfoType = CELLINFO_TYPE.LTE

        // The record is published before validation, so an invalid record still replaces the SDK's
        // primary cell MNSI.
        SDKState.getInstance().primaryCellMNSI = lteMnsi

        logger.d("MNSI_BUILDER", "CellInfoStrategyLteMin26 has CI and SS")
        logger.d("MNSI_BUILDER", "CellInfoStrategyLteMin26 $lteMnsi")
        if (isValid(lteMnsi)) {
            val type = if (canBeSaved(lteMnsi, lastMnsi)) {
                1
            } else {
                2
            }
            logger.d("MNSI_BUILDER", "CellInfoStrategyLteMin26 HAS_MIN_VALUES canBeSaved= $type")
            return Pair(type, lteMnsi)
        }
        return null

    }

    /**
     * Populates an MNSI object with LTE-specific fields based on the provided signal strength and cell identity.
     */
    fun MNSI.fillLteFields(signalStrength: CellSignalStrengthLte, id: CellIdentityLte, builder: MnsiBuilder): MNSI {
        this.lteAsu = signalStrength.asuLevel
        this.asu = this.lteAsu
        this.rsrp = signalStrength.rsrp
        this.rsrq = signalStrength.rsrq
        this.level = signalStrength.level
        // A level of 0 is replaced by the builder's overall signal level when one is available;
        // otherwise 0 stays.
        if (this.level == 0) {
            builder.signalStrength?.let {
                this.level = it.level
            }
        }
        this.lteRssnr = signalStrength.rssnr
        this.lteCqi = signalStrength.cqi
        this.lteRsrp = signalStrength.rsrp
        this.lteRsrq = signalStrength.rsrq
        this.dbm = signalStrength.dbm
        this.lteDbm = signalStrength.dbm
        this.lteSignalStrength = signalStrength.dbm

        val timingAdvance = signalStrength.timingAdvance
        // Timing advance is kept only within 0..1828 and stored as null otherwise, so out-of-range
        // values do not reach the record.
        this.lteTimingAdvance = if (timingAdvance < 1829 && timingAdvance >= 0) signalStrength.timingAdvance else null

        this.celltowerInfoTimestamp = NetworkUtils.getCelltowerTimestamp(builder)

        this.lteBand = NetworkUtils.getLteBand(id)
        this.lteEarfcn = id.earfcn
        this.lteCi = id.ci
        this.ltePci = id.pci
        this.lteTac = id.tac

        // cid and lac mirror the LTE ci and tac, so generic consumers see the LTE cell as a cell
        // ID plus area code.
        this.cid = id.ci
        this.lac = id.tac
        this.lteBandwidth = NetworkUtils.getLteBandwidth(id)
        this.cellIdentifier = this.lteCi.toString()

        // On Samsung devices, rescale the values when dbm / -10 lies within -140..-40.
        val rsrp = signalStrength.dbm / -10
        // For example, a dbm of 1000 gives 1000 / -10 = -100, which falls in the range, so lteDbm,
        // lteRsrp, dbm and rsrp all become -100. A dbm of -950 gives 95, which is outside the
        // range, so nothing changes. Integer division truncates toward zero.
        if (Build.MANUFACTURER == "samsung" && rsrp >= -140 && rsrp <= -40) {
            this.lteDbm = rsrp
            this.lteRsrp = rsrp
            this.lteRsrq = signalStrength.rsrq / -10
            this.lteRssnr = signalStrength.rssnr
            this.lteSignalStrength = this.lteDbm

            // The generic fields are updated after the LTE ones so both sets stay equal after the
            // rescale.
            this.rsrp = this.lteRsrp
            this.rsrq = this.lteRsrq
            this.dbm = this.lteDbm
        }

        return this
    }

    /**
     * Validates if the LTE signal metrics in the MNSI object are within acceptable RF ranges.
     */
    override fun MNSI.isLteValid(): Boolean {
        return isValueValid(this@CellInfoStrategyLteMin26, this.lteRsrp, 3) &&
                isValueValid(this@CellInfoStrategyLteMin26, this.lteRsrq, 3) &&
                isValueValid(this.lteRssnr, false, false) &&
                isValueValid(this@CellInfoStrategyLteMin26, this.lteDbm, 3) &&
                this.lteDbm != null && this.lteDbm!! < 0 &&
                isValueValid(this@CellInfoStrategyLteMin26, this.lteCi, 3)
    }
}
