/*
 * Coroutine exception handler that absorbs uncaught coroutine exceptions without logging or
 * rethrowing them; the stack trace is rendered to a string and the result is dropped.
 */
package com.pelmelix.m2sdk.coroutines;

import kotlin.ExceptionsKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class SilentExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public SilentExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        ExceptionsKt.stackTraceToString(exception);
    }
}
