/*
 * Exposes stored creation time and numeric ids through AccountData, converting them on each read.
 * The millis become a new WeplanDate and the ids become decimal strings, so planId 12 reads as
 * "12" and relationLinePlanId is never null here.
 */
package com.zalrobex.sdk.core.database.sdk.changes

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountData

internal class MigratedAccountData(
    private val creationMillis: Long,
    private val accountId: Int,
    private val planId: Int
): AccountData {
    override val creationDate: WeplanDate
        get() = WeplanDate(creationMillis)

    override val relationLinePlanId: String?
        get() = planId.toString()

    override val weplanAccountId: String
        get() = accountId.toString()
}
