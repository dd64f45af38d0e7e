/*
 * Hands out temporal ids per RLP. Each RLP's ids are cached after the first data-source load, and
 * newly created ids are saved and appended to that list. A request reuses the newest id whose
 * configured day window covers the date. Ids whose window ended before the earliest KPI last date
 * count as old, and clear deletes them and empties the cache.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.logger.Logger

class TemporalIdRepository<T : TemporalId>(
    private val temporalIdDataSource: TemporalIdDataSource<T>,
    private val kpiRepositoryProvider: KpiRepositoryProvider,
    private val remoteConfigRepository: RemoteConfigRepository
) : TemporalIdProvider {

    /**
     * Built on first use, with one repository per KpiType key in enum order.
     */
    private val kpiRepositories: List<KpiRepository<*, *>> by lazy {
        val kpiRepositories = mutableListOf<KpiRepository<*, *>>()

        KpiType.values().forEach {
            kpiRepositories.add(kpiRepositoryProvider.getKpiRepository(it.key))
        }

        return@lazy kpiRepositories
    }

    private val temporalIdsByRlp: MutableMap<String, MutableList<TemporalId>> = HashMap()

    @Synchronized
    private fun createTemporalId(rlpId: String, creationDate: WeplanDate): TemporalId {
        val temporalId = TemporalId.create(rlpId, creationDate)

        // Only getOrCreateTemporalId calls this, and it caches the list first, so the new id joins
        // that list.
        temporalIdsByRlp[rlpId]?.add(temporalId)

        temporalIdDataSource.save(temporalId)

        return temporalId
    }

    @Synchronized
    override fun getOrCreateTemporalId(rlpId: String, date: WeplanDate): TemporalId {

        // On a cache miss the stored ids are copied into a new mutable list, which is cached even
        // when it is empty.
        val temporalIdList = temporalIdsByRlp[rlpId]
            ?: temporalIdDataSource.getAllByRlp(rlpId).let {
                if (it.isNotEmpty()) {
                    it.toMutableList()
                } else {
                    mutableListOf()
                }
            }.apply { temporalIdsByRlp[rlpId] = this }

        val temporalIdDays = remoteConfigRepository.getConfig().temporalIdConfig.days

        // Latest created id whose validity window contains the date
        return temporalIdList
            .filter {
                // The window is half-open: with 7 days and a start of day 1 00:00, a date of day 8
                // 00:00 is excluded, so a new id is created.
                it.startDate.isBeforeOrEqual(date) && it.startDate.plusDays(temporalIdDays).isAfter(date)
            }
            .maxByOrNull { it.creationDate.millis } ?: createTemporalId(rlpId, date)
    }

    override fun hasOldTemporalIds(): Boolean {
        return getOldTemporalIds().isNotEmpty()
    }

    /**
     * Returns an empty list when no KPI repository has a last date. Otherwise the cutoff is the
     * start of the day of the earliest last date.
     */
    private fun getOldTemporalIds(): List<T> {
        return getKpiRepositories()
            .mapNotNull { it.getLastDate() }
            .minByOrNull { it.millis }
            ?.toLocalDate()
            ?.withTimeAtStartOfDay()
            ?.let { minimumAllowedDate ->
                val temporalIdDays = remoteConfigRepository.getConfig().temporalIdConfig.days
                // An id is old when the last instant of its window comes before the cutoff: 7 days
                // from day 1 00:00 ends at day 7 23:59:59.999, which is old against a day-8
                // cutoff.
                temporalIdDataSource.getAll().also {
                    Logger.info("ALL: ->\n${it.joinToString(separator = "\n", transform = { temporalId ->
                        "RLP: ${temporalId.rlpId}, ULID: ${temporalId.id}, StartDate: ${temporalId.startDate.toFormattedString()}, CreationDate: ${temporalId.creationDate.toFormattedString()}"
                    })}")
                }.filter { temporalId ->
                    temporalId.startDate
                        .plusDays(temporalIdDays)
                        .minusMillis(1L)
                        .isBefore(minimumAllowedDate)
                }.also {
                    Logger.info("oldTemporalIdList: ->\n${it.joinToString(separator = "\n", transform = { temporalId ->
                        "RLP: ${temporalId.rlpId}, ULID: ${temporalId.id}, StartDate: ${temporalId.startDate.toFormattedString()}, CreationDate: ${temporalId.creationDate.toFormattedString()}"
                    })}")
                }
            } ?: emptyList()
    }

    override fun clear() {
        temporalIdDataSource.deleteData(getOldTemporalIds())
        // Emptying the whole cache makes later requests reload each RLP's ids from the data
        // source.
        temporalIdsByRlp.clear()
    }

    private fun getKpiRepositories(): List<KpiRepository<*, *>> = kpiRepositories
}
