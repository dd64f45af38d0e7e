package de.pellatec.truth

import android.content.Context
import android.content.Intent
import de.pellatec.truth.components.receiver.UpdateReceiver

/**
 * Handles the delivered intent and forwards its locations to the tracker of [context].
 */
suspend fun UpdateReceiver.handleUpdate(
    deliveredIntent: Intent?,
    context: Context
) {
    handleUpdate(deliveredIntent) { forwardLocation(it, context) }
}
