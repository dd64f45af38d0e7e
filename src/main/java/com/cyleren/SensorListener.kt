/*
 * Keeps the latest reading of one sensor. Each event overwrites the time from the date-time
 * repository, the first value and the accuracy. A null event clears both lastValue and accuracy,
 * while an event with null or empty values clears only lastValue. stopListening unregisters this
 * listener for the held sensor and then forgets it.
 */
package com.cyleren

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class SensorListener(
    private val sensorManager: SensorManager,
    private val dateTimeRepository: DateTimeRepository
) :
    SensorEventListener {

    var sensor: Sensor? = null
    var lastEventTime: Long = 0
    var lastValue: Float? = null
    var accuracy: Int? = null

    override fun onSensorChanged(event: SensorEvent?) {
        lastEventTime = dateTimeRepository.currentTimeMillis()
        lastValue = if (event != null && event.values != null) {
            // Only the first value is kept
            event.values.firstOrNull()
        } else {
            null
        }
        accuracy = event?.accuracy
    }

    fun stopListening() {
        sensorManager.unregisterListener(this, sensor)
        sensor = null
    }

    /**
     * Accuracy is taken from each event in onSensorChanged instead.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
