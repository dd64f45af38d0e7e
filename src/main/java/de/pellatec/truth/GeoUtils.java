/*
 * Encodes a latitude and longitude pair as a geohash string, using the shared INSTANCE. encode
 * halves the longitude and latitude ranges in turn and packs five such decisions into each base-32
 * character. encodeOrNull turns any failure into null.
 */
package de.pellatec.truth;

public final class GeoUtils {

  public final String encode(double latitude, double longitude, int precision) {
    if (!GeoUtils.INSTANCE.isValidCoordinate(latitude, longitude)) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    } else {
      double[] lonRange = new double[]{-180.0D, 180.0D};
      double[] latRange = new double[]{-90.0D, 90.0D};
      // precision is the number of characters. A negative value throws when the array is created,
      // and zero gives an empty string.
      char[] hashChars = new char[precision];

      for (int i = 0; i < precision; ++i) {
        int bits = 0;

        for (int b = 0; b < 5; ++b) {
          boolean isEven;
          double value;
          double[] range;
          // Even bit positions refine longitude, odd ones latitude.
          isEven = (i * 5 + b) % 2 == 0;
          if (isEven) {
            value = longitude;
          } else {
            value = latitude;
          }

          if (isEven) {
            range = lonRange;
          } else {
            range = latRange;
          }

          // A value equal to the midpoint goes to the lower half and adds a 0 bit. Example:
          // longitude 10 first splits at 0, which gives bit 1 and narrows the range to 0..180.
          double mid = (double) (range[0] + range[1]) / (double) 2;
          if (!(value > mid)) {
            bits <<= 1;
            range[1] = mid;
          } else {
            bits = bits << 1 | 1;
            range[0] = mid;
          }
        }

        // bits has been shifted exactly five times here, so it always lies within 0..31.
        hashChars[i] = GeoUtils.INSTANCE.base32Char(bits);
      }

      return new String(hashChars);
    }
  }

  public final char base32Char(int index) {
    if (!(index >= 0 && index < 32)) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    } else {
      // Geohash alphabet: the digits plus the lower-case letters except a, i, l and o.
      return "0123456789bcdefghjkmnpqrstuvwxyz".charAt(index);
    }
  }

  /**
   * Swallows every Throwable, including out-of-range coordinates and a negative precision, and
   * returns null for them.
   */
  public final String encodeOrNull(double latitude, double longitude, int precision) {
    String hash = null;

    try {
      hash = GeoUtils.INSTANCE.encode(latitude, longitude, precision);
    } catch (Throwable e) {
    }

    return hash;
  }

  /**
   * The bounds are inclusive, so both poles and longitude ±180 pass.
   */
  public final boolean isValidCoordinate(double latitude, double longitude) {
    return latitude >= -90.0D && latitude <= 90.0D && longitude >= -180.0D && longitude <= 180.0D;
  }

  static {
    GeoUtils instance = new GeoUtils();
    INSTANCE = instance;
  }

  public static final GeoUtils INSTANCE;
}
