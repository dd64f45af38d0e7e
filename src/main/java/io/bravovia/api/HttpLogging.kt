package io.bravovia.api

import io.bravovia.BravoviaLog
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

internal val loggingInterceptor: Interceptor = HttpLoggingInterceptor {
    BravoviaLog.v(it)
}.also {
    // BODY logs the headers and full bodies of every call through BravoviaLog.
    it.level = HttpLoggingInterceptor.Level.BODY
}
