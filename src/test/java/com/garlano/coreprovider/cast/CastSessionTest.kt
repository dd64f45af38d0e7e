package com.garlano.coreprovider.cast

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastSessionTest {
    @Test
    fun sessionStepsDriveTheConnectionState() {
        val controller = CastController(RuntimeEnvironment.getApplication())
        val states = controller.observeState().test()
        assertFalse(controller.isConnected())

        // what the session listener does on starting, started, ending and ended
        controller.connecting()
        controller.connected(null)
        controller.disconnecting()
        controller.disconnected()

        states.assertValues(
            CastController.ConnectionState.NOT_CONNECTED,
            CastController.ConnectionState.CONNECTING,
            CastController.ConnectionState.CONNECTED,
            CastController.ConnectionState.DISCONNECTING,
            CastController.ConnectionState.NOT_CONNECTED,
        )
        assertEquals(true, controller.stopped)
        assertFalse(controller.isPlaying)
    }
}
