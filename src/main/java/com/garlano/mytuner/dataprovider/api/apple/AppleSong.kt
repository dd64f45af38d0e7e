/*
 * Holds one matched track, with its artwork URL rewritten at construction to ask for a 400-pixel
 * square image.
 */
package com.garlano.mytuner.dataprovider.api.apple

class AppleSong(
    val trackId: Long,
    val trackName: String,
    val artist: String,
    artworkUrl: String,
    val countryCode: String,
    val previewUrl: String
) {

    /**
     * A size token such as "60x60b" becomes "400x400b"; a URL without such a token is kept
     * unchanged.
     */
    val artworkUrl = resizeArtworkUrl(artworkUrl, 400)

    companion object {

        val EMPTY = AppleSong(
            0,
            "",
            "",
            "",
            "",
            ""
        )

    }
}
