/*
 * Turns Play services results and location-bearing Intents into lists of usable fixes, and picks
 * the newest fix. Both of these paths go through filterValid. It keeps a fix only if the fix is
 * not exactly at 0,0, not flagged as mock, no less accurate than the configured threshold and
 * younger than the configured maximum age. Both limits are read from the GeoTruthService
 * configuration on every check, with fallbacks of 1000 metres and 180000 ms set in code.
 * createLocationListener is the exception: it forwards each fix without filtering.
 */
package de.pellatec.truth;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class LocationExtractor {

  public static final LocationCallback createLocationCallback(final kotlin.jvm.functions.Function1 callback) {
    return new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        // Only non-empty lists reach the callback, so a result whose fixes were all filtered out
        // causes no call.
        final List<Location> validLocations = LocationExtractor.extractValidLocations(locationResult);
        if (!validLocations.isEmpty()) {
          callback.invoke(validLocations);
        }
      }
    };
  }

  public static final LocationListener createLocationListener(final kotlin.jvm.functions.Function1 callback) {
    return new LocationListener() {
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {}

      @Override
      public void onProviderDisabled(String provider) {}

      @Override
      public void onProviderEnabled(String provider) {}

      @Override
      public void onLocationChanged(Location location) {
        // Unlike the LocationCallback path, each fix is passed on as is, with no validity
        // filtering.
        callback.invoke(location);
      }
    };
  }

  public static final List<Location> extractValidLocations(LocationResult result) {
    // A null result never reaches filterValid. The locations of a non-null result are filtered.
    return (result == null) ? kotlin.collections.p_2.l()
        : filterValid(kotlin.collections.x.n0(result.getLocations()));
  }

  public static final List<Location> extractLocations(Intent intent) {
    // Candidates come from up to three sources, in this order: a fused LocationResult, the
    // locations array extra on Android S and later, and the single location extra. The final
    // filterValid then checks them all together.
    ArrayList candidates = new ArrayList<>();
    if (LocationResult.hasResult(intent)) {
      LocationResult result = LocationResult.extractResult(intent);
      candidates.addAll(extractValidLocations(result));
    }

    if (BuildVersionChecks.isAndroidSOrLater() &&
        intent.hasExtra("locations")) {
      Parcelable[] passedLocationsParcelable;
      if (BuildVersionChecks.isAndroidTiramisuOrLater()) {
        // Tiramisu and later use the typed overload. Older releases read the untyped array and
        // keep it only if it is a Parcelable array.
        passedLocationsParcelable = intent.getParcelableArrayExtra("locations", Location.class);
      } else {
        @SuppressWarnings("deprecation")
        final var extra = intent.getParcelableArrayExtra("locations");
        passedLocationsParcelable = (extra instanceof Parcelable[]) ? (Parcelable[]) extra : null;
      }
      // A missing or wrongly typed extra becomes an empty array, so the next call never receives
      // null.
      if (passedLocationsParcelable == null) {
        passedLocationsParcelable = new Location[0];
      }
      kotlin.collections.u.D(candidates, passedLocationsParcelable);
    }

    if (intent.hasExtra("location")) {
      Location passedLocation;
      if (BuildVersionChecks.isAndroidTiramisuOrLater()) {
        passedLocation = intent.getParcelableExtra("location", Location.class);
      } else {
        passedLocation = intent.getParcelableExtra("location");
      }
      kotlin.collections.u.C(candidates, kotlin.collections.p_2.p(passedLocation));
    }

    return filterValid(kotlin.collections.x.k1(candidates));
  }

  /**
   * Picks the valid fix with the largest getTime, or returns null when none remains. On a tie the
   * earlier fix in extraction order wins, because only a strictly larger time replaces the current
   * maximum.
   */
  public static final Location getLatestLocation(Intent intent) {
    Iterator<Location> iterator = extractLocations(intent).iterator();
    if (!iterator.hasNext()) {
      return null;
    } else {
      Object maxElem = iterator.next();
      if (!iterator.hasNext()) {
        return (Location) maxElem;
      } else {
        long maxValue = ((Location) maxElem).getTime();
        do {
          Object candidate = iterator.next();
          long time = ((Location) candidate).getTime();
          if (maxValue < time) {
            maxElem = candidate;
            maxValue = time;
          }

        } while (iterator.hasNext());

        return (Location) maxElem;
      }
    }
  }

  public static final double roundToCents(double value) {
    // Rounds to two decimals with Math.rint, which sends exact ties to the even neighbour.
    // Example: 13.4567 times 100 is about 1345.67, which rounds to 1346 and gives 13.46.
    return (double) Math.rint(value * (double) 100) / (double) 100;
  }

  public static final boolean isLessAccurateThan(Location location, float threshold) {
    return !isWithinAccuracy(location, threshold);
  }

  public static final double getRoundedLatitude(Location location) {
    return roundToCents(location.getLatitude());
  }

  public static final Location validFreshOrNull(Location location, long maxAgeMillis) {
    Location valid = validOrNull(location);
    // Returns null when the fix is invalid or its age reaches maxAgeMillis. This age check comes
    // on top of the configured one already applied inside validOrNull.
    return valid == null || LongMathKt.elapsedSince$default(location.getTime(), 0L, 1, null) >= maxAgeMillis
        ? null : valid;
  }

  public static final double getRoundedLongitude(Location location) {
    return roundToCents(location.getLongitude());
  }

  public static final long getMaxAgeMillis() {
    Object obj;
    try {
      kotlin.Result.Companion companion = kotlin.Result.Companion;
      obj = kotlin.Result.b(GeoTruthService.Companion.getInstance().getConfig().getMaxLocationAgeMillis());
    } catch (Throwable e) {
      kotlin.Result.Companion companion = kotlin.Result.Companion;
      obj = kotlin.Result.b(kotlin.ResultKt.a(e));
    }

    // Falls back to the default age when the configuration is unavailable.
    if (kotlin.Result.g(obj)) {
      obj = 180000;
    }

    // Both the configured value and the fallback are Numbers here, so either one unboxes to a
    // long.
    return ((Number) obj).longValue();
  }

  public static final float getMaxAccuracyThreshold() {
    Object obj;
    try {
      kotlin.Result.Companion companion = kotlin.Result.Companion;
      obj = kotlin.Result.b(GeoTruthService.Companion.getInstance().getConfig().getMaxAccuracyMeters());
    } catch (Throwable e) {
      kotlin.Result.Companion companion = kotlin.Result.Companion;
      obj = kotlin.Result.b(kotlin.ResultKt.a(e));
    }

    // Falls back to the default threshold when the configuration is unavailable.
    if (kotlin.Result.g(obj)) {
      obj = 1.0E3F;
    }

    float maxErrorMeters = ((Number) obj).floatValue();
    return maxErrorMeters;
  }

  public static final Location validOrNull(Location location) {
    return (isValid(location)) ? location : null;
  }

  public static final Float getAccuracyOrNull(Location location) {
    // Null when the fix has no accuracy, which isWithinAccuracy treats as failing.
    return (location.hasAccuracy()) ? location.getAccuracy() : null;
  }

  public static final boolean isZeroCoordinate(Location location) {
    // Only the exact point 0,0 counts. A fix anywhere else on the equator or the prime meridian
    // passes.
    return location.getLatitude() == 0.0D && location.getLongitude() == 0.0D;
  }

  public static final boolean isMockLocation(Location location) {
    // Android S and later use isMock. Older releases use isFromMockProvider where
    // BuildVersionChecks allows it, and otherwise treat the fix as not mocked.
    return BuildVersionChecks.isAndroidSOrLater() ? location.isMock() : (BuildVersionChecks.supportsMockProviderFlag() ? location.isFromMockProvider() : false);
  }

  public static final boolean isWithinAccuracy(Location location, float threshold) {
    Float acc = getAccuracyOrNull(location);
    // The comparison is inclusive: accuracy 1000 with threshold 1000 passes, while a missing
    // accuracy always fails.
    return acc != null && acc <= threshold;
  }

  public static final boolean isStale(Location location, long maxAgeMillis) {
    return !isFresh(location, maxAgeMillis);
  }

  public static final List<Location> filterValid(List<? extends Location> locations) {
    Collection<Location> destination = new ArrayList<>();

    // Keeps the input order and drops every entry that validOrNull rejects.
    for (Object element : locations) {
      Location location = (Location) element;
      Location valid = validOrNull(location);
      if (valid != null) {
        destination.add(valid);
      }
    }

    return (List<Location>) destination;
  }

  public static final boolean isValid(Location location) {
    return !isInvalid(location);
  }

  public static final boolean isInvalid(Location location) {
    // Stops at the first failing check. The accuracy and age limits are looked up again on each
    // call, so filtering a list reads the configuration once per element.
    return isZeroCoordinate(location) ||
        isMockLocation(location) || isLessAccurateThan(location, getMaxAccuracyThreshold()) || isStale(location, getMaxAgeMillis());
  }

  public static final boolean isFresh(Location location, long maxAgeMillis) {
    // Age is the current wall-clock time minus the fix time, so a fix stamped in the future has a
    // negative age and counts as fresh.
    return LongMathKt.elapsedSince$default(location.getTime(), 0L, 1, null) < maxAgeMillis;
  }
}
