/*
 * Gzip-compresses outgoing OkHttp request bodies before they are sent. Requests without a body,
 * with an existing Content-Encoding header, or with a body of 860 bytes or less pass through
 * unchanged.
 */
package com.pelmelix.m2sdk.network

import com.pelmelix.m2sdk.logger.M2SDKLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

internal class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Check if the request needs compression
        val requestBody = originalRequest.body

        // A contentLength() of -1 (unknown length) also meets the 860 check, so bodies of unknown
        // size go out as they are. An existing Content-Encoding header stops a body from being
        // compressed twice.
        if (requestBody == null ||
            originalRequest.header("Content-Encoding") != null ||
            requestBody.contentLength() <= 860
        ) {
            // If the request does not meet the conditions for compression, just continue.
            return chain.proceed(originalRequest)
        }

        // Compress the request body using Gzip
        val buffer = Buffer()
        // Writes the whole body into memory first, so the full uncompressed payload is held as
        // bytes.
        requestBody.writeTo(buffer)

        val originalBytes = buffer.readByteArray()
        val outputStream = ByteArrayOutputStream()

        // use closes the gzip stream, which flushes the gzip trailer; reading outputStream before
        // the close would give incomplete data.
        GZIPOutputStream(outputStream).use { gzipStream ->
            gzipStream.write(originalBytes)
        }

        // The new body keeps the original content type, and its length is the compressed size,
        // which the log below reports.
        val compressedBody = outputStream.toByteArray().toRequestBody(
            requestBody.contentType(), 0, outputStream.toByteArray().size
        )


        // Build the new request with the compressed body
        val compressedRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "deflate")
            .method(originalRequest.method, compressedBody)
            .build()

        M2SDKLogger.getLogger("TRANSMISSION").d(
            "MNSIRepository",
            "NetworkFactory File  ${requestBody.contentLength()} to" +
                    " ${compressedBody.contentLength()}"
        )

        return chain.proceed(compressedRequest)
    }
}
