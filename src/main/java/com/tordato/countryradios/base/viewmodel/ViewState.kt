package com.tordato.countryradios.base.viewmodel

/**
 * State of a screen's content: loading, loaded with [LoadedState.data], or empty because of
 * [EmptyState.error].
 */
sealed class ViewState<out T> {
    object LoadingState : ViewState<Nothing>()

    class LoadedState<out T>(val data: T) : ViewState<T>() {
        val items: T get() = data
        val purchase: T get() = data
    }

    class EmptyState<out T>(val throwable: Throwable) : ViewState<T>() {
        constructor(message: String) : this(RuntimeException(message))

        val error: Throwable get() = throwable
    }
}
