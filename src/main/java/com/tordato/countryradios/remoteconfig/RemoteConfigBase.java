/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.tordato.countryradios.remoteconfig;

public abstract class RemoteConfigBase {
}
