/*
 * A Room entity holding a version as a build string plus major, minor and patch integers, each
 * marked for Gson with @Expose. Chained setters return this, and getters share the field names.
 * equals and hashCode cover the same four fields with null-safe checks, comparing the numbers
 * before the build string, so equal objects hash alike.
 */
package com.obrazo.sdk.database.closestpingdetails;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.Expose;

@Entity
public class ServerVersion {

    @Expose
    public String build;

    @Expose
    public Integer major;

    @Expose
    public Integer minor;

    @Expose
    public Integer patch;

    /**
     * Returns this so a version can be built in one expression, e.g. new
     * ServerVersion().major(2).minor(1).patch(0).
     */
    public ServerVersion build(String build) {
        this.build = build;
        return this;
    }

    public ServerVersion major(Integer major) {
        this.major = major;
        return this;
    }

    public ServerVersion minor(Integer minor) {
        this.minor = minor;
        return this;
    }

    public ServerVersion patch(Integer patch) {
        this.patch = patch;
        return this;
    }

    public String build() {
        return build;
    }

    public Integer major() {
        return major;
    }

    public Integer minor() {
        return minor;
    }

    public Integer patch() {
        return patch;
    }

    /**
     * Checked from the other side in equals, so a subclass can refuse equality with plain
     * instances and keep it symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof ServerVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServerVersion)) {
            return false;
        }
        ServerVersion other = (ServerVersion) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Integer thisMajor = major();
        Integer otherMajor = other.major();
        // Two nulls match; null against a number, or two different numbers, makes the versions
        // unequal.
        if (thisMajor == null ? otherMajor != null : !thisMajor.equals(otherMajor)) {
            return false;
        }
        Integer thisMinor = minor();
        Integer otherMinor = other.minor();
        if (thisMinor == null ? otherMinor != null : !thisMinor.equals(otherMinor)) {
            return false;
        }
        Integer thisPatch = patch();
        Integer otherPatch = other.patch();
        if (thisPatch == null ? otherPatch != null : !thisPatch.equals(otherPatch)) {
            return false;
        }
        String thisBuild = build();
        String otherBuild = other.build();
        if (thisBuild == null ? otherBuild != null : !thisBuild.equals(otherBuild)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field multiplies the running value by 59 and adds its hash, 43 for null; with major
        // 1 and the rest null: 60, 3583, 211440, 12475003.
        int result = 1;
        Integer majorValue = major();
        result = result * 59 + (majorValue == null ? 43 : majorValue.hashCode());
        Integer minorValue = minor();
        result = result * 59 + (minorValue == null ? 43 : minorValue.hashCode());
        Integer patchValue = patch();
        result = result * 59 + (patchValue == null ? 43 : patchValue.hashCode());
        String buildValue = build();
        result = result * 59 + (buildValue == null ? 43 : buildValue.hashCode());
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        // Only build is quoted; null numbers print as null.
        return "ServerVersion{build='" + build + "', major=" + major + ", minor=" + minor + ", patch=" + patch + "}";
    }
}
