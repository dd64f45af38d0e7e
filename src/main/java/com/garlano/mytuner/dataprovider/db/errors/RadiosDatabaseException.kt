/*
 * An unchecked exception whose optional message and cause go straight to RuntimeException.
 */
package com.garlano.mytuner.dataprovider.db.errors

class RadiosDatabaseException(message: String? = null, cause: Throwable? = null) :
        RuntimeException(message, cause)
