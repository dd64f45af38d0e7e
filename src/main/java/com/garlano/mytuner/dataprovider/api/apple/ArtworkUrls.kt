package com.garlano.mytuner.dataprovider.api.apple

import java.util.Locale

fun resizeArtworkUrl(originalArtworkUrl: String, targetSize: Int): String {
    return replaceArtworkSize(originalArtworkUrl, targetSize)
}

// Replaces the size part of an artwork URL (e.g. 60x60b) with targetSize x targetSize
private fun replaceArtworkSize(artworkUrl: String, targetSize: Int): String {
    // For targetSize 400 this gives "400x400b"; Locale.US keeps the digits ASCII whatever the
    // device locale is.
    val newSize = "%1\$dx%1\$db".format(Locale.US, targetSize)
    // Every match is replaced, and a URL with no size part comes back unchanged.
    return artworkUrl.replace("\\d+x\\d+b".toRegex(), newSize)
}
