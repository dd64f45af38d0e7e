/*
 * Immutable holder of three flags, with equality and hashing based on all three.
 */
package de.pellatec.truth;

public final class NetworkCapabilitiesInfo {

  public final boolean getSecond() {
    return this.second;
  }

  public final boolean getThird() {
    return this.third;
  }

  public final boolean getFirst() {
    return this.first;
  }

  public NetworkCapabilitiesInfo(boolean first, boolean second, boolean third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof NetworkCapabilitiesInfo)) {
      return false;
    }
    NetworkCapabilitiesInfo that = (NetworkCapabilitiesInfo) other;
    if (this.first != that.first) {
      return false;
    }
    if (this.second != that.second) {
      return false;
    }
    return this.third == that.third;
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier combination over the same three flags that equals compares, so equal
    // objects get equal hashes.
    int result = Boolean.hashCode(this.first);
    result = result * 31 + Boolean.hashCode(this.second);
    return result * 31 + Boolean.hashCode(this.third);
  }

  @Override
  public String toString() {
    // Uses Object's default string, class name and hash, so the flag values do not appear in the
    // output.
    return super.toString();
  }

  public final boolean first;
  public final boolean second;
  public final boolean third;
}
