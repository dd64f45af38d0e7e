/*
 * Koin definition that creates a DataTransmissionManager; TestingKoinModule keeps it as one shared
 * instance.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_transmission.DataTransmissionManager
import org.koin.core.definition.Definition

val DataTransmissionProvider: Definition<DataTransmissionManager> = {
    DataTransmissionManager()
}
