/*
 * Coroutine exception handler that reports each uncaught coroutine exception through the SDK
 * logger under the tag CoroutineScope, with the full stack trace as the message.
 */
package com.pelmelix.m2sdk.coroutines;

import com.pelmelix.m2sdk.logger.M2SDKLogger;

import kotlin.ExceptionsKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    /**
     * The key is handed to the context element, so a coroutine context finds this handler under
     * that key.
     */
    public LoggingExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        M2SDKLogger.Companion.logError(
                "CoroutineScope",
                ExceptionsKt.stackTraceToString(exception),
                exception,
                true
        );
    }
}
