package com.garlano.coreprovider.cast

import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.TimeUnit

/**
 * Every error is passed through delay with a fixed value of five seconds.
 */
internal object ThrowableTimeout : (Observable<Throwable>) -> ObservableSource<*> {
    override fun invoke(throwableObservable: Observable<Throwable>): ObservableSource<*> =
        throwableObservable.delay(5, TimeUnit.SECONDS)
}
