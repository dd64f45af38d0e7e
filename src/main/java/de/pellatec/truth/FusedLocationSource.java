/*
 * Adapts a Play services FusedLocationProviderClient to the LocationClient interface by forwarding
 * each call to the wrapped client. Update requests are the only calls that need translation:
 * toLocationRequest turns a LocationRequestSpec into a LocationRequest before both
 * requestLocationUpdates variants pass it on. A ClassNotFoundException raised while building the
 * request becomes a RetryableException. Every other failure is rethrown unchanged.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public class FusedLocationSource implements LocationClient {
  @Override
  public Task getLastLocation() {
    return client.getLastLocation();
  }

  @Override
  public Task removeLocationUpdates(LocationCallback callback) {
    return client.removeLocationUpdates(callback);
  }

  @Override
  public Task getCurrentLocation(final int priority,
      CancellationToken cancellationToken) {
    return client.getCurrentLocation(priority, cancellationToken);
  }

  @Override
  public Task removeLocationUpdates(PendingIntent callback) {
    return client.removeLocationUpdates(callback);
  }

  @Override
  public Task requestLocationUpdates(LocationRequestSpec request,
      LocationCallback callback, Looper looper) {
    return client.requestLocationUpdates(this.toLocationRequest(request), callback, looper);
  }

  public LocationRequest toLocationRequest(LocationRequestSpec spec) {
    LocationRequest request;
    try {
      try {
        // Makes the ClassNotFoundException handler below legal for the compiler.
        if (false) {
          throw (ClassNotFoundException) null;
        }
        // The spec's interval is both the Builder constructor argument and set again explicitly.
        // Spec values are passed through unchecked, so the builder's own checks decide what is
        // rejected.
        LocationRequest.Builder builder = new LocationRequest.Builder(spec.getIntervalMillis())
            .setIntervalMillis(spec.getIntervalMillis())
            .setMinUpdateIntervalMillis(spec.getMinUpdateIntervalMillis())
            .setMinUpdateDistanceMeters(spec.getMinUpdateDistanceMeters())
            .setPriority(spec.getPriority())
            .setMaxUpdateDelayMillis(spec.getMaxUpdateDelayMillis());
        // Duration and max updates are optional. A null leaves the builder's default in place.
        Number value = spec.getDurationMillis();
        if (value != null) {
          builder.setDurationMillis(value.longValue());
        }

        value = spec.getMaxUpdates();
        if (value != null) {
          builder.setMaxUpdates(value.intValue());
        }

        request = builder.build();
      } catch (ClassNotFoundException e) {
        // The RetryableException is caught by the outer handler and rethrown from there unchanged.
        throw new RetryableException(e);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }

    return request;
  }

  @Override
  public Task requestPendingLocationUpdates(LocationRequestSpec request,
      PendingIntent callback) {
    return client.requestLocationUpdates(this.toLocationRequest(request), callback);
  }

  public FusedLocationSource(FusedLocationProviderClient client) {
    super();
    this.client = client;
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }


  /**
   * Wrapped client that every forwarding method delegates to. It is set once, in the constructor.
   */
  public final FusedLocationProviderClient client;
}
