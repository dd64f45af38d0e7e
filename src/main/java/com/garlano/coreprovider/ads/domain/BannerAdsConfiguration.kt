/*
 * Holds one banner network's settings, with value equality written out by hand over all five
 * fields, so separate instances with equal values compare equal and hash alike; the nested
 * CustomSize does the same for width and height.
 */
package com.garlano.coreprovider.ads.domain

class BannerAdsConfiguration(
    val nickname: String,
    val adSdk: NetworkType2,
    val adUnitId: String,
    val customSize: CustomSize? = null,
    val amazonSlotGroupId: String?,
) {

    /**
     * Optional explicit banner dimensions; equality and hashing depend only on width and height.
     */
    class CustomSize(
        val width: Int,
        val height: Int,
    ) {
        /**
         * True only for exactly 320 by 250; a 250 by 320 size gives false.
         */
        val isBanner320x250: Boolean
            get() = width == 320 && height == 250

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CustomSize) return false

            if (width != other.width) return false
            return height == other.height
        }

        /**
         * Combines width, then height, with factor 31; for 320 by 250 this gives 31 * 320 + 250 =
         * 10170.
         */
        override fun hashCode(): Int {
            var result = width.hashCode()
            result = 31 * result + height.hashCode()
            return result
        }

        override fun toString(): String {
            return "CustomSize(width=$width, height=$height)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerAdsConfiguration) return false

        if (nickname != other.nickname) return false
        if (adSdk != other.adSdk) return false
        if (adUnitId != other.adUnitId) return false
        // Uses CustomSize.equals, so equal sizes held in different instances match, and two null
        // sizes match.
        if (customSize != other.customSize) return false
        if (amazonSlotGroupId != other.amazonSlotGroupId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nickname.hashCode()
        result = 31 * result + adSdk.hashCode()
        result = 31 * result + adUnitId.hashCode()
        // Null fields hash as 0, which keeps hashCode consistent with equals treating two nulls as
        // equal.
        result = 31 * result + (customSize?.hashCode() ?: 0)
        result = 31 * result + (amazonSlotGroupId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BannerAdsConfiguration(nickname=$nickname, adSdk=$adSdk, adUnitId=$adUnitId, customSize=$customSize, amazonSlotGroupId=$amazonSlotGroupId)"
    }
}
