/*
 * Models a cell as a sealed hierarchy with one subclass per radio technology (NR, LTE, WCDMA, GSM,
 * CDMA) plus a singleton unknown cell, each pairing an identity, an optional signal and a
 * connection. Instances are built through create, which checks that the identity and the signal
 * share a technology and falls back to UnknownCell otherwise. Each technology subclass except CDMA
 * can derive a NeighbourCell view from its own identity and signal, gated by an OSVersionUtils
 * check. JSON conversion of single cells and of lists goes through one lazily built JsonConverter
 * held in the companion object.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CdmaCellSignalStrength
import com.zalrobex.weplansdk.CellConnection
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity2
import com.zalrobex.weplansdk.CellSignalStrength2
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsmCellSignalStrength
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.zalrobex.weplansdk.JsonConverter
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignalStrength
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NeighbourIdentity
import com.zalrobex.weplansdk.NeighbourSignal
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignalStrength
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.zalrobex.weplansdk.WcdmaCellSignalStrength
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.zalrobex.weplansdk.WcdmaNeighbourSignal
import com.google.gson.reflect.TypeToken

/**
 * IDENTITY and SIGNAL are fixed per subclass, so getCellIdentity and getCellSignal return the
 * technology-specific types without casts; the signal may be null.
 */
sealed class Cell<IDENTITY: CellIdentity2, SIGNAL: CellSignalStrength2>(
    private val identity: IDENTITY,
    private val signal: SIGNAL?,
    private val connection: CellConnection
): CellData {

    /**
     * Each subclass returns a fixed constant, so the type never changes for the life of an
     * instance.
     */
    abstract fun getCellType(): CellType
    /**
     * Returns null for UnknownCell and CdmaCell in every case, and for the other technologies when
     * their OS version check fails.
     */
    abstract fun getNeighbourCell(): NeighbourCell<*, *>?

    private var signalStrength: CellSignalStrength2? = null

    /**
     * Stores a strength separate from the constructor signal; getSignalStrength returns only this
     * stored value, so it stays null until this setter runs even when getCellSignal is non-null.
     */
    fun setSignalStrength(cellSignalStrength: CellSignalStrength2) {
        signalStrength = cellSignalStrength
    }

    open fun getSignalStrength(): CellSignalStrength2? = signalStrength

    /**
     * Serializes this single cell with the same shared converter the companion list methods use.
     */
    open fun toJson(): String {
        return serializer.serialize(this)
    }

    /**
     * The id comes only from the identity passed at construction; UnknownCell reports whatever
     * CellIdentity2.Unknown returns.
     */
    override fun getCellId(): Long = getCellIdentity().getCellId()

    override fun getCellSignal(): SIGNAL? {
        return signal
    }

    override fun getCellIdentity(): IDENTITY {
        return identity
    }

    fun getConnection(): CellConnection {
        return connection ?: CellConnection.Unknown
    }

    /**
     * The date is the connection's date, so a cell created with the default CellConnection.Unknown
     * reports that connection's date.
     */
    override fun getDate(): WeplanDate {
        return getConnection().getDate()
    }

    /**
     * Singleton returned by create whenever identity and signal don't match; it carries no signal,
     * an unknown connection and no neighbour view.
     */
    object UnknownCell: Cell<CellIdentity2, CellSignalStrength2>(
        CellIdentity2.Unknown,
        null,
        CellConnection.Unknown
    ) {
        override fun getNeighbourCell(): NeighbourCell<NeighbourIdentity, NeighbourSignal>? {
            return null
        }

        override fun getCellType(): CellType {
            return CellType.UNKNOWN
        }
    }

    /**
     * Cell built from the NR identity and signal types; its neighbour view reuses the NR ARFCN and
     * PCI from the identity.
     */
    class NrCell(identity: NrCellIdentity, signal: NrCellSignalStrength?, connection: CellConnection)
        : Cell<NrCellIdentity, NrCellSignalStrength>(identity, signal, connection) {

        override fun getNeighbourCell(): NeighbourCell<NrNeighbourIdentity, NrNeighbourSignal>? {
            // The neighbour view is only built when isGreaterOrEqualThanQ passes; identity and
            // connection are always carried over, while the signal part is null when the cell has
            // none.
            return if (OSVersionUtils.isGreaterOrEqualThanQ()) {
                NeighbourCell.Nr(
                    NrIdentity(getCellIdentity().getNrArfcn(), getCellIdentity().getPci()),
                    getCellSignal()?.let{NrSignal(it.getSsRsrp(), it.getSsRsrq(), it.getSsSinr())},
                    getConnection())
            } else null
        }

        override fun getCellType(): CellType {
            return CellType.NR
        }

        /**
         * Copies the two identity values into the NrNeighbourIdentity shape.
         */
        class NrIdentity(private val nrArfcn: Int, private val pci: Int): NrNeighbourIdentity {
            override fun getNrArfcn(): Int = nrArfcn
            override fun getPci(): Int = pci
        }

        /**
         * Holds the three SS values read from the serving signal when getNeighbourCell ran; as
         * plain Ints they don't follow later changes to that signal.
         */
        class NrSignal(private val ssRsrp: Int, private val ssRsrq: Int, private val ssSinR: Int): NrNeighbourSignal {
            override fun getSsRsrp(): Int = ssRsrp

            override fun getSsRsrq(): Int = ssRsrq

            override fun getSsSinr(): Int = ssSinR
        }
    }

    /**
     * Cell built from the LTE identity and signal types; its neighbour view takes PCI and EARFCN
     * from the identity.
     */
    class LteCell(identity: LteCellIdentity, signal: LteCellSignalStrength?, connection: CellConnection)
        : Cell<LteCellIdentity, LteCellSignalStrength>(identity, signal, connection) {

        override fun getNeighbourCell(): NeighbourCell<LteNeighbourIdentity, LteNeighbourSignal>? {
            // Gated by isGreaterOrEqualThanNougat, a different check from the one NrCell uses;
            // when it fails no neighbour view exists.
            return if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                NeighbourCell.Lte(
                    LteIdentity(getCellIdentity().getPci(), getCellIdentity().getEarfcn()),
                    getCellSignal()?.let{LteSignal(it.getRssi(), it.getRsrp(), it.getRsrq())},
                    getConnection())
            } else null
        }

        override fun getCellType(): CellType {
            return CellType.LTE
        }

        /**
         * Argument order is PCI then EARFCN, which the call in getNeighbourCell follows.
         */
        class LteIdentity(private val pci: Int, private val earfcn: Int): LteNeighbourIdentity {
            override fun getPci(): Int = pci
            override fun getEarfcn(): Int = earfcn
        }

        /**
         * Keeps RSSI, RSRP and RSRQ from the serving signal, in that constructor order.
         */
        class LteSignal(private val rssi: Int, private val rsrp: Int, private val rsrq: Int): LteNeighbourSignal {
            override fun getRssi(): Int = rssi

            override fun getRsrp(): Int = rsrp

            override fun getRsrq(): Int = rsrq

        }
    }

    /**
     * Cell built from the WCDMA identity and signal types; its neighbour view takes PSC and UARFCN
     * from the identity.
     */
    class WcdmaCell(identity: WcdmaCellIdentity, signal: WcdmaCellSignalStrength?, connection: CellConnection)
        : Cell<WcdmaCellIdentity, WcdmaCellSignalStrength>(identity, signal, connection) {

        override fun getNeighbourCell(): NeighbourCell<WcdmaNeighbourIdentity, WcdmaNeighbourSignal>? {
            // Same version gate as LteCell; the signal part is null when the cell has no signal.
            return if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                NeighbourCell.Wcdma(
                    WcdmaIdentity(getCellIdentity().getPsc(), getCellIdentity().getUarfcn()),
                    getCellSignal()?.let{ WcdmaSignal(it.getDbm()) },
                    getConnection())
            } else null
        }

        override fun getCellType(): CellType {
            return CellType.WCDMA
        }

        class WcdmaIdentity(private val psc: Int, private val uarfcn: Int): WcdmaNeighbourIdentity {
            override fun getPsc(): Int = psc
            override fun getUarfcn(): Int = uarfcn
        }

        /**
         * Only the dBm value of the serving signal is carried into the neighbour view.
         */
        class WcdmaSignal(private val dbm: Int): WcdmaNeighbourSignal {
            override fun getDbm(): Int = dbm
        }
    }

    /**
     * Cell built from the GSM identity and signal types; its neighbour view takes BSIC and ARFCN
     * from the identity.
     */
    class GsmCell(identity: GsmCellIdentity, signal: GsmCellSignalStrength?, connection: CellConnection)
        : Cell<GsmCellIdentity, GsmCellSignalStrength>(identity, signal, connection) {

        override fun getNeighbourCell(): NeighbourCell<GsmNeighbourIdentity, GsmNeighbourSignal>? {
            // Same version gate as LteCell and WcdmaCell; identity and connection are carried over
            // even without a signal.
            return if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                NeighbourCell.Gsm(
                    GsmIdentity(getCellIdentity().getBsic(), getCellIdentity().getArfcn()),
                    getCellSignal()?.let{ GsmSignal(it.getRssi()) },
                    getConnection())
            } else null
        }

        override fun getCellType(): CellType {
            return CellType.GSM
        }

        class GsmIdentity(private val bsic: Int, private val arfcn: Int): GsmNeighbourIdentity {
            override fun getBsic(): Int = bsic
            override fun getArfcn(): Int = arfcn
        }

        /**
         * Only the RSSI of the serving signal is carried into the neighbour view.
         */
        class GsmSignal(private val rssi: Int): GsmNeighbourSignal {
            override fun getRssi(): Int = rssi
        }
    }

    /**
     * Cell built from the CDMA identity and signal types; it has no neighbour identity or signal
     * classes.
     */
    class CdmaCell(identity: CdmaCellIdentity, signal: CdmaCellSignalStrength?, connection: CellConnection)
        : Cell<CdmaCellIdentity, CdmaCellSignalStrength>(identity, signal, connection) {

        /**
         * Returns null regardless of OS version.
         */
        override fun getNeighbourCell(): NeighbourCell<NeighbourIdentity, NeighbourSignal>? {
            return null
        }

        override fun getCellType(): CellType {
            return CellType.CDMA
        }
    }

    companion object {

        /**
         * Built on first use by CellSerializerProvider and then shared by instance toJson and by
         * all companion conversions.
         */
        private val serializer: JsonConverter<Cell<*, *>> by lazy {
            CellSerializerProvider()
        }

        /**
         * The anonymous subclass keeps the generic List<Cell<*, *>> type at runtime, so list
         * conversion knows the element type.
         */
        private val listTypeToken = object: TypeToken<List<Cell<*, *>>>() {}

        /**
         * A null string returns null without calling the converter; otherwise the result is cast
         * unchecked to the widened Cell type.
         */
        fun fromJson(jsonString: String?): Cell<CellIdentity2, CellSignalStrength2>? {
            return if (jsonString == null) null else serializer.deserialize(jsonString) as Cell<CellIdentity2, CellSignalStrength2>?
        }

        fun fromJsonList(json: String?): List<Cell<CellIdentity2, CellSignalStrength2>> {
            // Returns an empty list both for null input and when the converter yields null, so
            // callers never receive null.
            return if (json == null) emptyList() else (serializer.deserializeList(json, listTypeToken) as List<Cell<CellIdentity2, CellSignalStrength2>>?) ?: emptyList()
        }

        fun toJson(list: List<Cell<CellIdentity2, CellSignalStrength2>>): String {
            // Uses the same type token as fromJsonList, so both directions see the same declared
            // list type.
            return serializer.serializeList(list, listTypeToken)
        }

        // Identity and signal must belong to the same technology, otherwise the cell is unknown
        fun create(identity: CellIdentity2, signal: CellSignalStrength2?, connection: CellConnection = CellConnection.Unknown): Cell<CellIdentity2, CellSignalStrength2> {
            // Branches are tried in order and each needs the signal to be null or of the
            // identity's technology. Example: an LteCellIdentity with a GsmCellSignalStrength
            // fails the LTE branch and every later one, so UnknownCell is returned. The casts to
            // Cell<CellIdentity2, CellSignalStrength2> only widen the generic type and are
            // unchecked.
            return when {
                // A null signal matches any technology, so an NR identity without a signal still
                // yields an NrCell.
                identity is NrCellIdentity && (signal == null || signal is NrCellSignalStrength) ->
                    NrCell(identity, signal as NrCellSignalStrength?, connection) as Cell<CellIdentity2, CellSignalStrength2>
                identity is LteCellIdentity && (signal == null || signal is LteCellSignalStrength) ->
                    LteCell(identity, signal as LteCellSignalStrength?, connection) as Cell<CellIdentity2, CellSignalStrength2>
                identity is WcdmaCellIdentity && (signal == null || signal is WcdmaCellSignalStrength) ->
                    WcdmaCell(identity, signal as WcdmaCellSignalStrength?, connection) as Cell<CellIdentity2, CellSignalStrength2>
                identity is GsmCellIdentity && (signal == null || signal is GsmCellSignalStrength) ->
                    GsmCell(identity, signal as GsmCellSignalStrength?, connection) as Cell<CellIdentity2, CellSignalStrength2>
                identity is CdmaCellIdentity && (signal == null || signal is CdmaCellSignalStrength) ->
                    CdmaCell(identity, signal as CdmaCellSignalStrength?, connection) as Cell<CellIdentity2, CellSignalStrength2>
                else -> UnknownCell
            }
        }
    }
}
