/*
 * Bridges ConnectivityManager network callbacks to two abstract hooks. Any capability change
 * reports NetworkState.Idle through onAvailable, and a lost network reports NetworkState.Busy
 * through onLost.
 */
package de.pellatec.truth;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public abstract class NetworkCallbackBase {

  /**
   * Created once per instance, so the same callback object is returned for registration and for
   * later unregistration.
   */
  public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
      NetworkCallbackBase.this.onAvailable(NetworkState.Idle.INSTANCE);
    }

    @Override
    public void onLost(Network network) {
      NetworkCallbackBase.this.onLost(NetworkState.Busy.INSTANCE);
    }
  };

  public abstract void onAvailable(NetworkState.Idle status);

  public abstract void onLost(NetworkState.Busy status);

  public final ConnectivityManager.NetworkCallback getNetworkCallback() {
    return networkCallback;
  }
}
