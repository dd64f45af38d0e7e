package com.garlano.mytunercustomplayer.exoplayer.exceptions

/**
 * Exception thrown for an ExoPlayer content type that is not supported
 */
class UnsupportedStreamTypeException(val exoplayerContentType: Int) :
    RuntimeException("Unsupported Exoplayer content type: $exoplayerContentType")
