/*
 * Exposes ANR reporting as a two-string function and forwards data and tag unchanged to logAnr.
 */
package p.haeg.mediation

internal object AnrLogCallback : Function2<String, String, Unit> {
    override fun invoke(
        data: String,
        tag: String
    ) {
        report(data, tag)
    }

    fun report(data: String, tag: String) {
        logAnr(data, tag)
    }

}
