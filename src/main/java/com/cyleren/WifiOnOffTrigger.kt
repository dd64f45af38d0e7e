/*
 * Observable trigger reporting WIFI_ON_OFF_TRIGGER for WIFI_ON and WIFI_OFF events; it sets itself
 * as the stabiliser's listener at construction.
 */
package com.cyleren

class WifiOnOffTrigger(
    private val networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: NetworkEventStabiliser
) : ObservableComponent() {
    override val status: TriggerType = TriggerType.WIFI_ON_OFF_TRIGGER

    override val items: List<TriggerEventType> = listOf(TriggerEventType.WIFI_ON, TriggerEventType.WIFI_OFF)

    init {
        networkEventStabiliser.listener = this
    }
}
