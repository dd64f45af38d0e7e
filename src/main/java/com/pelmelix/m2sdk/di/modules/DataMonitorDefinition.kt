/*
 * Builds a TrafficUsageTracker around the DataCollector resolved from the Koin scope, in the
 * function shape Koin definitions use.
 */
package com.pelmelix.m2sdk.di.modules

import com.pelmelix.m2sdk.data_collection.DataCollector
import com.pelmelix.m2sdk.data_collection.TrafficUsageTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DataMonitorDefinition : Function2<@ParameterName(name = "\$this\$single") Scope, @ParameterName(name = "it") ParametersHolder, TrafficUsageTracker> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TrafficUsageTracker {
        // DataCollector must itself be declared in Koin without a qualifier; the passed parameters
        // are not read.
        return TrafficUsageTracker(p1.get<DataCollector>(null, null))
    }

    companion object {
        val instance = DataMonitorDefinition()
    }
}
