package com.garlano.coreprovider.cast

import io.reactivex.o
import io.reactivex.r
import java.util.concurrent.TimeUnit

/**
 * Every error is passed through l with a fixed value of five seconds.
 */
internal object ThrowableTimeout : (o<Throwable>) -> r<*> {
    override fun invoke(throwableObservable: o<Throwable>): r<*> =
        throwableObservable.l(5, TimeUnit.SECONDS)
}
