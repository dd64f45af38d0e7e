/*
 * Null-safe helpers for WeakReference: weak and getWeak wrap an object, and the safe functions
 * read the referent once with get(). They run a scope-function block only if the referent has not
 * been collected, and otherwise return null or do nothing. safeLet is the base that the run, with,
 * apply and also variants call.
 */
@file:OptIn(ExperimentalContracts::class)

package com.garlano.android

import java.lang.ref.WeakReference
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@Suppress("NOTHING_TO_INLINE")
inline fun <T> weak(obj: T) = WeakReference(obj)

@Suppress("NOTHING_TO_INLINE")
inline fun <T> getWeak(obj: T) = weak(obj)

/**
 * The contract declares that the block runs at most once, so callers can assign captured vals
 * inside it. The block is skipped when the referent is gone.
 */
inline fun <T : Any, R> WeakReference<T>.safeRun(block: T.() -> R): R? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return safeLet(block)
}

inline fun <T : Any> WeakReference<T>.safeRun(block: T.() -> Unit) {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }

    safeAlso(block)
}

inline fun <T : Any, R> safeWith(receiver: WeakReference<T>, block: T.() -> R): R? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return receiver.safeLet(block)
}

/**
 * Returns the referent after the block has run, or null if it was collected.
 */
inline fun <T : Any> WeakReference<T>.safeApply(block: T.() -> Unit): T? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return safeLet { apply(block) }
}

inline fun <T : Any> WeakReference<T>.safeAlso(block: T.() -> Unit): T? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return safeLet { also(block) }
}

inline fun <T : Any, R> WeakReference<T>.safeLet(block: T.() -> R): R? {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    // get() is read once, so the block works on one strong reference that cannot be cleared while
    // it runs.
    return get()?.run(block)
}

/**
 * Returns null both when the referent is gone and when the predicate is false.
 */
inline fun <T : Any> WeakReference<T>.safeTakeIf(predicate: T.() -> Boolean): T? {
    return get()?.takeIf { it.predicate() }
}

inline fun <T : Any> WeakReference<T>.safeTakeUnless(predicate: T.() -> Boolean): T? {
    return get()?.takeUnless { it.predicate() }
}
