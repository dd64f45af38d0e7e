/*
 * Maps the account row: login credentials, creation time, remote account ids and the opt-in flag.
 * Two invoke overloads fill the object and return it. One sets the credentials plus the creation
 * time, and the other sets only the creation time. The update methods then copy values from
 * credentials, extra data or a remote SdkAccount. Validity checks go to the interfaces' shared
 * defaults, which read this object's fields. Nothing here writes to the database, so callers must
 * persist changes themselves.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountCredentials
import com.zalrobex.weplansdk.AccountExtraData
import com.zalrobex.weplansdk.AccountStatus
import com.zalrobex.weplansdk.SdkAccount
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "account_info")
internal class AccountInfo : AccountCredentials, AccountExtraData, AccountStatus,
    Function3<String, String, WeplanDate, AccountInfo>,
    Function1<WeplanDate, AccountInfo> {

    object Field {
        const val ID = "_id"
        const val USERNAME = "username"
        const val PASSWORD = "password"
        const val CREATION_TIMESTAMP = "creation_timestamp"
        const val ID_WEPLAN_ACCOUNT = "id_weplan_account"
        const val ID_RELATION_LINE_PLAN = "id_relation_line_plan"
        const val ID_RELATION_WEPLAN_DEVICE = "id_relation_weplan_device"
        const val OPT_IN = "opt_in"
    }

    /**
     * Unlike the other fields, the id has a public setter. It is 0 until the database assigns one.
     */
    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    @DatabaseField(columnName = Field.USERNAME)
    override var username: String? = null
        private set

    @DatabaseField(columnName = Field.PASSWORD)
    override var password: String? = null
        private set

    /**
     * Holds the milliseconds value given to WeplanDate, and stays 0 until an invoke overload sets
     * it.
     */
    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    private var creationTimestamp: Long = 0L

    /**
     * This id and the two relation ids stay 0 until updateExtra or updateAccountInfo copies values
     * in.
     */
    @DatabaseField(columnName = Field.ID_WEPLAN_ACCOUNT)
    override var weplanAccountId: Int = 0
        private set

    @DatabaseField(columnName = Field.ID_RELATION_LINE_PLAN)
    override var relationLinePlanId: Int = 0
        private set

    @DatabaseField(columnName = Field.ID_RELATION_WEPLAN_DEVICE)
    override var relationWeplanDeviceId: Int = 0
        private set

    /**
     * Opt-in starts as true before any update.
     */
    @DatabaseField(columnName = Field.OPT_IN)
    override var isOptIn: Boolean = true
        private set

    override fun invoke(username: String, password: String, creationDate: WeplanDate): AccountInfo {
        this.username = username
        this.password = password
        this.creationTimestamp = creationDate.millis
        return this
    }

    /**
     * This overload leaves username and password as they are, which is null on a new object.
     */
    override fun invoke(date: WeplanDate): AccountInfo {
        this.creationTimestamp = date.millis
        return this
    }

    override fun getCreationDate(): WeplanDate = WeplanDate(creationTimestamp)

    override fun hasValidWeplanAccount(): Boolean = AccountStatus.Defaults.hasValidWeplanAccount(this)

    override fun isValid(): Boolean = AccountExtraData.Defaults.isValid(this)

    override fun isValidOptIn(): Boolean = AccountExtraData.Defaults.isValidOptIn(this)

    /**
     * Copies all four extra values, opt-in included, and leaves the credentials and creation time
     * unchanged.
     */
    fun updateExtra(accountExtra: AccountExtraData) {
        this.weplanAccountId = accountExtra.weplanAccountId
        this.relationLinePlanId = accountExtra.relationLinePlanId
        this.relationWeplanDeviceId = accountExtra.relationWeplanDeviceId
        this.isOptIn = accountExtra.isOptIn
    }

    /**
     * Both credentials are copied as given, so a null in the source clears the stored value.
     */
    fun updateCredentials(accountInfo: AccountCredentials) {
        this.username = accountInfo.username
        this.password = accountInfo.password
    }

    /**
     * Opt-in and the account id are always replaced. The line plan and device ids come only from
     * the first active subscription and keep their old values when the list is empty.
     */
    fun updateAccountInfo(sdkAccount: SdkAccount) {
        this.isOptIn = sdkAccount.isOptIn
        this.weplanAccountId = sdkAccount.weplanAccountId
        sdkAccount.activeSdkSubscriptionList.firstOrNull()?.let {
            this.relationLinePlanId = it.relationLinePlanId
            this.relationWeplanDeviceId = it.relationWeplanDeviceId
        }
    }

}
