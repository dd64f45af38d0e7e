/*
 * Abstraction over platform location-provider calls. It covers a one-shot current location
 * delivered to a Consumer on an Executor, update registration by PendingIntent or by a listener on
 * a Looper, and matching removal. It also covers the last known fix, the provider-enabled check
 * and the provider list.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.os.CancellationSignal;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface LocationDataSource {

  void getCurrentLocation(String provider, CancellationSignal cancellationSignal, Executor executor,
      Consumer consumer);

  void requestUpdates(String provider, long minTimeMillis, float minDistanceMeters, PendingIntent pendingIntent);

  void requestUpdates(String provider, long minTimeMillis, float minDistanceMeters, LocationListener listener, Looper looper);

  Location getLastKnownLocation(String provider);

  void removeUpdates(PendingIntent pendingIntent);

  void removeUpdates(LocationListener listener);

  boolean isProviderEnabled(String provider);

  List getProviders();
}
