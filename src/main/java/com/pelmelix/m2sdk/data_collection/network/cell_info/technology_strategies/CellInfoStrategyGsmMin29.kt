/*
 * Builds GSM network-state records (MNSI) for Android 10 and newer, as one technology strategy
 * under CellInfoStrategy. buildMnsi reads the builder's current snapshots and picks a GSM cell
 * identity. On Android 11 and newer that identity comes from the registered ServiceState entry;
 * otherwise it comes from the GSM cell info, checked against the service state. It gathers two
 * candidate signal strengths, and selectCellSignalStrength chooses one together with its
 * timestamp. The result passes through buildMnsiFromSignal, applyCellSignalAndIdentity, network
 * details, location and completeMnsi, is published to SDKState and is checked with isValidMnsi.
 * buildMnsiFromCellInfo maps one given CellInfo the same way, without service-state checks.
 */
package com.pelmelix.m2sdk.data_collection.network.cell_info.technology_strategies

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellIdentity
import android.telephony.CellIdentityGsm
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthGsm
import android.telephony.SignalStrength
import android.telephony.gsm.GsmCellLocation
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
import kotlin.E

/**
 * The Context goes to the base class, whose context property applyNetworkInfo uses for its
 * location-permission check.
 */
internal class CellInfoStrategyGsmMin29(context: Context) :
    CellInfoStrategy(context = context) {
    override fun getTechnologyType(): CellTechnology {
        return CellTechnology.GSM
    }

    /**
     * Accepts API 29 (Q) and above: 28 gives false, 29 gives true.
     */
    override fun isSupportedSdk(sdkVersionInt: Int): Boolean {
        return sdkVersionInt >= Build.VERSION_CODES.Q
    }

    /**
     * Fields are written in layers, so later sources overwrite earlier ones: snapshot values
     * first, then service-state roaming and operator name, then MCC/MNC from the service state or
     * the GSM cell info. For example, a snapshot roaming of false followed by a service-state
     * roaming of true leaves roaming true.
     */
    override fun MNSI.applyNetworkInfo(builder: MnsiBuilder): MNSI {
        val networkInfoSnapshot = builder.networkInfoSnapshot
        // Snapshot fields are copied only when the builder allows network info and the phone type
        // is supported; otherwise the MNSI keeps the values it already had.
        if (networkInfoSnapshot != null && builder.shouldUseNetworkInfo()
            && builder.isSupportedPhoneType(networkInfoSnapshot.phoneType)
        ) {
            roaming = networkInfoSnapshot.roaming
            stateData = networkInfoSnapshot.stateData
            simState = networkInfoSnapshot.simState
            networkMcc = networkInfoSnapshot.networkMcc
            networkMnc = networkInfoSnapshot.networkMnc
            networkOperatorName = networkInfoSnapshot.networkOperatorName
            networkCountryIso = networkInfoSnapshot.networkCountryIso
        }
        // Phone type has its own check without shouldUseNetworkInfo, so it can be set even when
        // the other snapshot fields were skipped.
        val phoneTypeSnapshot = builder.networkInfoSnapshot
        if (phoneTypeSnapshot != null && builder.isSupportedPhoneType(phoneTypeSnapshot.phoneType)) {
            phoneType = phoneTypeSnapshot.phoneType
        }
        val serviceState = builder.serviceState
        if (serviceState != null) {
            roaming = serviceState.roaming
            // The operator name is only taken when fine location is granted
            val permission = try {
                // If this call throws a RuntimeException, the check falls back to CompatChecker
                // with the package manager, so the operator-name step still gets a permission
                // result.
                context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION")
            } catch (e: RuntimeException) {
                CompatChecker.checkPermission(
                    context.packageManager,
                    "getPackageManager(...)",
                    context,
                    "android.permission.ACCESS_FINE_LOCATION"
                )
            }
            if (permission == PackageManager.PERMISSION_GRANTED) {
                networkOperatorName = serviceState.operatorAlphaLong
            }
        }

        // Prefer MCC/MNC from the service state, else from the GSM cell info
        val serviceStateMccMnc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The service-state MCC/MNC is read only on API 30 (R) and above; on API 29 the value
            // is null and the cell-info path decides.
            NetworkUtils.getMccMncFromServiceState(builder.serviceState)
        } else {
            null
        }
        // A valid service-state pair is parsed to Int and the method returns early, so the
        // cell-info values never override it; for example, ("310", "260") gives networkMcc 310 and
        // networkMnc 260.
        if (NetworkUtils.isValidMccMnc(serviceStateMccMnc)) {
            networkMcc = (serviceStateMccMnc!!.first as String).toInt()
            networkMnc = (serviceStateMccMnc.second as String).toInt()
            return this
        }
        // The fallback looks up the GSM entry in builder.cellInfos, while buildMnsi reads
        // builder.cellInfoList. If neither pair is valid, MCC/MNC stay as the snapshot set them.
        val cellInfoMccMnc = NetworkUtils.getMccMncFromCellInfo(
            NetworkUtils.findCellInfo(builder.cellInfos, CellTechnology.GSM)
        )
        if (NetworkUtils.isValidMccMnc(cellInfoMccMnc)) {
            networkMcc = (cellInfoMccMnc.first as String).toInt()
            networkMnc = (cellInfoMccMnc.second as String).toInt()
        }
        return this
    }

    /**
     * Returns null when there is no network info snapshot, when the identity or the chosen signal
     * is missing, or when isValidMnsi rejects the record. Otherwise the pair's first value is 1
     * when the record matches previousMNSI and 2 when it differs.
     */
    override fun buildMnsi(
        builder: MnsiBuilder,
        mostRecentM2Location: M2Location?,
        previousMnsiBuilder: MnsiBuilder?,
        previousMNSI: MNSI?
    ): Pair<Int, MNSI>? {
        val logger = M2SDKLogger.getLogger("MNSI")

        logger.d("MNSI_BUILDER",
            " Use CellInfoStrategyGsmMin29 Subscriber ${builder.subscriber}")

        var resultPair: Pair<Int, MNSI>? = null

        // Without a latest network info snapshot nothing is built, and the primary-cell MNSI in
        // SDKState is left untouched.
        builder.latestNetworkInfoSnapshot() ?: return null

        val currentCellInfo = NetworkUtils.findCellInfo(builder.cellInfoList, CellTechnology.GSM)
        val serviceStateCurrent = builder.currentServiceState()
        var cellIdentityGsm : CellIdentityGsm?

        if (serviceStateCurrent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val networkRegistrationInfo =
                serviceStateCurrent.networkRegistrationInfoList.firstOrNull {
                    it.isRegistered && it.cellIdentity != null
                }
            cellIdentityGsm = networkRegistrationInfo?.cellIdentity as? CellIdentityGsm
        } else {
            // Otherwise the identity is taken from the cell info that findCellInfo returns for
            // GSM; a null or unmatched cell info gives null.
            cellIdentityGsm = when (currentCellInfo) {
                is CellInfoCdma -> currentCellInfo.cellIdentity as CellIdentityGsm
                is CellInfoGsm -> currentCellInfo.cellIdentity
                is CellInfoLte -> currentCellInfo.cellIdentity as CellIdentityGsm
                else -> {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && currentCellInfo is CellInfoNr -> {
                            currentCellInfo.cellIdentity as CellIdentityGsm
                        }

                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && currentCellInfo is CellInfoTdscdma -> {
                            currentCellInfo.cellIdentity as CellIdentityGsm
                        }

                        currentCellInfo is CellInfoWcdma -> {
                            currentCellInfo.cellIdentity as CellIdentityGsm
                        }

                        else -> {
                            null
                        }
                    }
                }
            }
            // The fallback identity is kept only if the service state lists an identity of the
            // same simple class name, such as "CellIdentityGsm"; otherwise it is dropped.
            cellIdentityGsm = cellIdentityGsm?.takeIf { identity ->
                NetworkUtils.isCellIdentityInServiceState(serviceStateCurrent, identity.javaClass.simpleName)
            }
        }

        // The first candidate comes from CellInfo and the second from
        // SignalStrength.getCellSignalStrengths on API 29 and above; selectCellSignalStrength
        // decides between them.
        var cellSignalStrengthGsm: CellSignalStrengthGsm? = null
        var cellSignalStrengthGsmPostP: CellSignalStrengthGsm? = null

        // check if we have Cell Info
        val isCellInfoGsmNull = builder.cellInfoList.isNullOrEmpty()
        // A null or empty cell list skips this block and leaves the CellInfo candidate null.
        if (!isCellInfoGsmNull) {
            val cellInfoForSignal = NetworkUtils.findCellInfo(builder.cellInfoList, CellTechnology.GSM)
            cellSignalStrengthGsm = when (cellInfoForSignal) {
                is CellInfoCdma -> cellInfoForSignal.cellSignalStrength as CellSignalStrengthGsm
                is CellInfoGsm -> cellInfoForSignal.cellSignalStrength
                is CellInfoLte -> cellInfoForSignal.cellSignalStrength as CellSignalStrengthGsm
                else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfoForSignal is CellInfoNr) {
                    cellInfoForSignal.cellSignalStrength as CellSignalStrengthGsm
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfoForSignal is CellInfoTdscdma) {
                    cellInfoForSignal.cellSignalStrength as CellSignalStrengthGsm
                } else if (cellInfoForSignal is CellInfoWcdma) {
                    cellInfoForSignal.cellSignalStrength as CellSignalStrengthGsm
                } else {
                    null
                }
            }

            // On API 30 and above, the CellInfo signal is discarded when
            // NetworkUtils.isCellInfoCiMatch finds that its cell info does not match the
            // registered identity. This keeps the reported signal and identity tied to the same
            // cell.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && cellSignalStrengthGsm != null
                && cellIdentityGsm != null
            ) {

                // Verify match between CellInfo and ServiceState
                val isMatchCiServiceState = NetworkUtils.isCellInfoCiMatch(
                    cellInfoForSignal,
                    cellIdentityGsm as CellIdentity
                )

                if (!isMatchCiServiceState) {
                    NetworkUtils.getLogger()
                        .d("MNSI_BUILDER",
                        "NetworkUtils getSignalStrength isCellInfoCiMatch NO MATCH cannot use CellInfo for SignalStrength")
                    cellSignalStrengthGsm = null
                }
            }
        }

        // Only the first CellSignalStrengthGsm in the list is used. With no SignalStrength or no
        // list, this candidate stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val signalStrength: SignalStrength? = builder.signalStrength()
            val cellSignalStrengths = signalStrength?.cellSignalStrengths

            cellSignalStrengthGsmPostP = if (signalStrength != null && cellSignalStrengths != null) {
                // Get first one that matches.  Ignore the rest of entries in List<CellSignalStrength>.
                cellSignalStrengths.filterIsInstance(CellSignalStrengthGsm::class.java).firstOrNull()
            } else {
                null
            }
        }

        val cellSignalStrengthGsmPair = Pair(cellSignalStrengthGsm, cellSignalStrengthGsmPostP)

        // Gets back a pair: a timestamp as a Number first, then the chosen strength, which may be
        // null. It also receives the builder and previousMnsiBuilder.
        val applyCellSignalStrengthGsmPair = selectCellSignalStrength(
            cellSignalStrength = cellSignalStrengthGsmPair.first,
            cellSignalStrengthPostP = cellSignalStrengthGsmPair.second,
            builder,
            previousMnsiBuilder
        )

        // Both an identity and a chosen strength are required; if either is missing, resultPair
        // stays null.
        if (cellIdentityGsm != null && applyCellSignalStrengthGsmPair.second != null) {
            val timestamp = (applyCellSignalStrengthGsmPair.first as Number).toLong()

            var mnsi = buildMnsiFromSignal(
                builder,
                timestamp,
                applyCellSignalStrengthGsmPair.second as CellSignalStrength
            )

            // The decoration order is signal and identity fields first, then network details from
            // the cell list and current service state, then the most recent location, then
            // completeMnsi.
            mnsi = completeMnsi(
                applyLocation(
                    NetworkUtils.applyNetworkDetails(
                        mnsi.applyCellSignalAndIdentity(
                            signalStrength = applyCellSignalStrengthGsmPair.second as CellSignalStrengthGsm,
                            cellIdentityGsm = cellIdentityGsm,
                            builder = builder
                        ),
                        builder.cellInfoList,
                        builder.currentServiceState()
                    ),
                    mostRecentM2Location
                )
            )

            mnsi.cellInfoType = CELLINFO_TYPE.GSM

            val sdkState = SDKState.getInstance()

            // The record is published as the primary cell before validation, so SDKState holds it
            // even when isValidMnsi fails and null is returned.
            sdkState.setPrimaryCellMNSI(mnsi)

            logger.d("MNSI_BUILDER", "CellInfoStrategyGsmMin29 has CI and SS")
            logger.d("MNSI_BUILDER", "CellInfoStrategyGsmMin29 $mnsi")
            if (isValidMnsi(mnsi)) {
                // 1 marks a record that matches the previous MNSI; 2 marks one that differs from
                // it.
                val canBeSaved = if (matchesPrevious(mnsi, previousMNSI))
                    1
                else
                    2
                logger.d("MNSI_BUILDER",
                    "CellInfoStrategyGsmMin29 HAS_MIN_VALUES canBeSaved= $canBeSaved"
                )

                resultPair = Pair(canBeSaved, mnsi)
            }

        }
        return resultPair
    }

    /**
     * Copies dBm and ASU into both the generic and the GSM fields, then the level, bit error rate
     * and identity fields. cellIdentifier joins cid and lac as text with no separator, so cid 1234
     * and lac 56 give "123456". Both callers pass a non-null identity, which the !! below relies
     * on.
     */
    fun MNSI.applyCellSignalAndIdentity(
        signalStrength: CellSignalStrengthGsm,
        cellIdentityGsm: CellIdentityGsm?,
        builder: MnsiBuilder
    ) : MNSI {
        dbm = signalStrength.dbm
        gsmDbm = dbm
        asu = signalStrength.asuLevel
        gsmAsu = asu

        level = signalStrength.level

        // A level of 0 from the GSM entry is replaced by the overall SignalStrength level when one
        // is available.
        if (level == 0){
            val strength: SignalStrength? = builder.signalStrength()
            if (strength != null) {
                level = strength.level
            }
        }

        gsmBitError = signalStrength.bitErrorRate
        // This timestamp can be replaced below when the legacy cell location is used.
        celltowerInfoTimestamp = NetworkUtils.getCellTowerTimestamp(builder)
        cid = cellIdentityGsm!!.cid
        lac = cellIdentityGsm.lac
        gsmArfcn = cellIdentityGsm.arfcn
        gsmBsic = cellIdentityGsm.bsic
        cellIdentifier = cellIdentityGsm.cid.toString() + cellIdentityGsm.lac.toString()

        // When E.a is null and the builder's cell location is a GsmCellLocation, its cid, its lac,
        // the joined identifier and the builder's tower timestamp replace the values taken from
        // CellIdentityGsm. The arfcn and bsic are kept.
        if (E.a == null && builder.cellLocation() != null
            && builder.cellLocation() is GsmCellLocation
        ) {
            val cellLocation =
                builder.cellLocation() as GsmCellLocation
            celltowerInfoTimestamp = builder.cellTowerTimestamp()
            cid = cellLocation.cid
            lac = cellLocation.lac
            cellIdentifier = "${cellLocation.cid}${cellLocation.lac}"
        }

        return this
    }

    /**
     * Adds the reason "RF_GSM" and marks the result invalid when the minimum values are missing.
     * Otherwise the result is returned unchanged, so earlier reasons stay.
     */
    override fun ValidationResult.checkRfValidity(mnsi: MNSI): ValidationResult {
        if (!mnsi.hasMinValues()) {
            reasons.add("RF_GSM")
            valid = false
        }
        return this
    }

    /**
     * Maps one CellInfo with the current time as the timestamp, without service-state matching or
     * signal selection. Returns null when no identity or strength can be taken; otherwise the
     * record is finished with NetworkUtils.applyCellInfo.
     */
    override fun buildMnsiFromCellInfo(builder: MnsiBuilder, cellInfo: CellInfo): MNSI? {

        val cellIdentityGsm = when (cellInfo) {
            is CellInfoGsm -> cellInfo.cellIdentity
            is CellInfoLte -> cellInfo.cellIdentity as CellIdentityGsm
            is CellInfoCdma -> cellInfo.cellIdentity as CellIdentityGsm
            else -> {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr -> {
                        cellInfo.cellIdentity as CellIdentityGsm
                    }

                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma -> {
                        cellInfo.cellIdentity as CellIdentityGsm
                    }

                    cellInfo is CellInfoWcdma -> {
                        cellInfo.cellIdentity as CellIdentityGsm
                    }

                    else -> {
                        null
                    }
                }
            }
        }
        val cellSignalStrengthGsm = when (cellInfo) {
            is CellInfoGsm -> cellInfo.cellSignalStrength
            is CellInfoLte -> cellInfo.cellSignalStrength as CellSignalStrengthGsm
            is CellInfoCdma -> cellInfo.cellSignalStrength as CellSignalStrengthGsm
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr) {
                cellInfo.cellSignalStrength as CellSignalStrengthGsm
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma) {
                cellInfo.cellSignalStrength as CellSignalStrengthGsm
            } else if (cellInfo is CellInfoWcdma) {
                cellInfo.cellSignalStrength as CellSignalStrengthGsm
            } else {
                null
            }
        }

        var mnsi : MNSI? = null
        if (cellIdentityGsm != null && cellSignalStrengthGsm != null) {

            mnsi = buildMnsiFromSignal(
                builder,
                System.currentTimeMillis(),
                cellSignalStrength = cellSignalStrengthGsm
            ).applyCellSignalAndIdentity(
                signalStrength = cellSignalStrengthGsm,
                cellIdentityGsm = cellIdentityGsm,
                builder = builder
            )

            mnsi = NetworkUtils.applyCellInfo(mnsi, cellInfo)

            mnsi.cellInfoType = CELLINFO_TYPE.GSM

        }
        return mnsi
    }

    /**
     * Requires a negative dBm in dbm or gsmDbm that passes isValidValue, a valid asu or gsmAsu, a
     * valid level, and a cid that is non-null and not -1. For example, dbm -85, asu 14, level 3
     * and cid 1234 pass if each also passes isValidValue, while cid -1 always fails.
     */
    override fun MNSI.hasMinValues(): Boolean {
        if (((isValidValue(dbm, 3) && dbm != null && dbm!! < 0)
                    || (isValidValue(gsmDbm, 3) && gsmDbm != null && gsmDbm!! < 0))
            && (isValidValue(asu, 3) || isValidValue(gsmAsu, 3))
            && isValidValue(level, 3) && isValidValue(cid, 3) && cid != null
            && cid != -1
        ) {
            return true
        }

        return false
    }
}
