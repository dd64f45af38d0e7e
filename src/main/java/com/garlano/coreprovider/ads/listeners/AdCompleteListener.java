/*
 * Single callback signalling that an ad flow has finished.
 */
package com.garlano.coreprovider.ads.listeners;

public interface AdCompleteListener {

    public abstract void onComplete();
}
