/*
 * Declares three getters, each returning an integer md value.
 */
package p.haeg.mediation

interface SizeProvider {

    fun getPreRiMd(): Int

    fun getLoadMd(): Int

    fun getRiMd(): Int

}
