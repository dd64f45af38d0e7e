package com.garlano.mytuner.dataprovider.db.objects;

/**
 * Something with a numeric id.
 */
public interface Identifiable {

    long getId();
}
