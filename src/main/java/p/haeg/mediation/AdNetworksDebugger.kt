/*
 * Builds a text table of the integrated ad networks and writes it to the info log as one message.
 * printNetworksTable appends a boxed header with SDK, config and API key details, then one row per
 * map entry, then a closing border. Each row is laid out by appendCenteredCell, which uses
 * appendSpaces for padding. Nothing is kept between calls.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk

import java.util.Locale
import java.util.TreeMap

/**
 * Holds no state, so the table can be printed any number of times.
 */
internal object AdNetworksDebugger {

    /**
     * The config string and timestamp, the block-all debug flag and the API key are read when the
     * method is called, so the header shows their values at that moment.
     */
    fun printNetworksTable(integratedAdnetworks: TreeMap<AdSdk, NetworkAdapterBase>) {
        val stringBuilder = StringBuilder()
        stringBuilder.append(
            " \n " +
                "                 \n" +
                "                         +--------------------------------------------------------------------+\n" +
                "                         |##########                    SDKGUARD                    ##########|\n" +
                "                         |##########             AD NETWORKS DEBUGGER               ##########|\n" +
                "                         |##########             SDK Version - 2.23.0               ##########|\n" +
                "                         |##########           Config - ${ConfigManager.instance.getSdkWrapper().getString(
                    "config_js", ""
                )}, ${
                    ConfigManager.instance.getSdkWrapper().getTimestamp(
                        "config_ts"
                    )
                }         ##########|\n" +
                "                         |##########       Is Debug With Block All - ${AdCore.instance.isDebugWithBlockAll()}          ##########|\n" +
                "                         |########## API KEY - ${GlobalParamsConfig.instance.getApiKey()} ##########|\n" +
                "                         +--------------------------------------------------------------------+\n" +
                "     +--------------------------------------------------------------------------------------------------------+\n" +
                "     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n" +
                "     ----------------------------------------------------------------------------------------------------------"
        )
        // TreeMap iterates in key order, so rows come out sorted by AdSdk rather than in insertion
        // order.
        for (entry in integratedAdnetworks) {
            stringBuilder.append("\n").append("     |")
            appendCenteredCell(
                when (entry.key) {
                    AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
                    AdSdk.FYBER -> "DTExchange (Fyber)"
                    AdSdk.FACEBOOK -> "Meta (Facebook)"
                    AdSdk.MYTARGET -> "VK Ad (MyTarget)"
                    else -> entry.key.displayName.uppercase(Locale.ROOT)
                },
                25,
                stringBuilder
            )
            // Widths 25, 21, 32 and 23 set the four columns: network name, core version, supported
            // version range and adapter status.
            appendCenteredCell(entry.value.getSafeVersion(), 21, stringBuilder)
            appendCenteredCell(entry.value.getAdVersionRange(), 32, stringBuilder)
            appendCenteredCell(entry.value.getAdapterStatus().toString(), 23, stringBuilder)
        }
        stringBuilder.append(
            "\n" +
                    "     +--------------------------------------------------------------------------------------------------------+" +
                    "\n" +
                    "  "
        )
        Logger.logInfo(stringBuilder.toString())
    }

    private fun appendCenteredCell(
        tableItem: String,
        tableItemLength: Int,
        stringBuilder: StringBuilder
    ) {
        // For example, width 25 and "MAX" give a difference of 22 and leftPadding 11. The cell is
        // then 11 spaces, MAX, 10 spaces plus one more, and "|". When the item is longer than the
        // width, leftPadding is negative and no padding spaces are added, but the single space,
        // and the odd-remainder space when the difference is odd, still are. The row then grows
        // wider.
        val leftPadding = (tableItemLength - tableItem.length) / 2
        appendSpaces(stringBuilder, leftPadding - 1)
        stringBuilder.append(tableItem)
        // This adds leftPadding - 1 spaces, and the literal space after it makes the right padding
        // equal to the left. The check that follows adds one more space when the difference is
        // odd.
        appendSpaces(stringBuilder, leftPadding - 2)
        stringBuilder.append(" ")
        if ((tableItemLength - tableItem.length) % 2 != 0) {
            stringBuilder.append(" ")
        }
        stringBuilder.append("|")
    }

    // Appends count + 1 spaces; nothing when count is negative
    private fun appendSpaces(stringBuilder: StringBuilder, count: Int) {
        for (i in 0..count) {
            stringBuilder.append(" ")
        }
    }

}
