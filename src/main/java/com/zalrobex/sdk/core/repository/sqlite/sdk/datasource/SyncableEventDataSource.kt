/*
 * Declares the ORM-backed data sources for syncable KPI events, each tied to one entity type and
 * the snapshot type that entity stores. The abstract base hands the shared ORM data source a
 * factory lambda that builds a blank entity of the bound type. Each nested class fixes one
 * entity/snapshot pair and supplies that entity's no-argument constructor as the factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SyncableEventSdkDataOrmLiteDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.weplansdk.DatableKpi
import com.zalrobex.weplansdk.PingSnapshot
import com.zalrobex.weplansdk.WebSnapshot
import com.zalrobex.weplansdk.GlobalThroughputSnapshot
import com.zalrobex.weplansdk.SpeedTestSnapshot
import com.zalrobex.weplansdk.LocationCellRepository
import com.zalrobex.weplansdk.PhoneCallSnapshot
import com.zalrobex.weplansdk.IndoorSnapshot
import com.zalrobex.weplansdk.LocationCellSnapshot
import com.zalrobex.weplansdk.VideoSnapshot

abstract class SyncableEventDataSource<ENTITY: SyncableEntity<SNAPSHOT>, SNAPSHOT: DatableKpi>
    /**
     * The constructor is private, so only the classes nested in this body can extend it, which
     * keeps the set of entity/snapshot pairs closed.
     */
    private constructor(context: Context, createModelInstance: () -> ENTITY): SyncableEventSdkDataOrmLiteDataSource<ENTITY, SNAPSHOT>(context, createModelInstance) {

    /**
     * The lambda gives the base class a way to build a fresh, empty entity of the bound type
     * without reflection.
     */
    internal class GlobalThroughput(context: Context): SyncableEventDataSource<GlobalThroughputEntity, GlobalThroughputSnapshot>(context, { GlobalThroughputEntity() })
    /**
     * Ping is abstract, so it cannot be built directly; only a concrete subclass can create a Ping
     * data source.
     */
    internal abstract class Ping(context: Context): SyncableEventDataSource<PingEntity, PingSnapshot>(context, { PingEntity() })
    internal class Indoor(context: Context): SyncableEventDataSource<IndoorEntity, IndoorSnapshot>(context, { IndoorEntity() })
    internal class PhoneCall(context: Context): SyncableEventDataSource<PhoneCallEntity, PhoneCallSnapshot>(context, { PhoneCallEntity() })
    internal class Video(context: Context): SyncableEventDataSource<VideoEntity, VideoSnapshot>(context, { VideoEntity() })
    internal class Web(context: Context): SyncableEventDataSource<WebEntity, WebSnapshot>(context, { WebEntity() })
    internal class SpeedTest(context: Context): SyncableEventDataSource<SpeedTestEntity, SpeedTestSnapshot>(context, { SpeedTestEntity() })
    /**
     * LocationCell is abstract and also implements LocationCellRepository, so any interface
     * members not covered by the base class must come from a concrete subclass.
     */
    internal abstract class LocationCell(context: Context):
        SyncableEventDataSource<LocationCellEntity, LocationCellSnapshot>(context, { LocationCellEntity() }), LocationCellRepository
}
