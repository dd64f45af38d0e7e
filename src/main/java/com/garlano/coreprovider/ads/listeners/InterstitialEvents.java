package com.garlano.coreprovider.ads.listeners;

public interface InterstitialEvents {

    public abstract void onShowFailed();

    public abstract void onDisplayed();

    public abstract void onLoadStart();
}
