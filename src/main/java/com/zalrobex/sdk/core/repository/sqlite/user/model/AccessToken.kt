/*
 * Maps an access token row holding the type, token, refresh token, expiry time and a required link
 * to an account row. invoke attaches the account and returns the same object so creation can be
 * chained. updateToken copies the token values from another AccessTokenInfo and leaves the id and
 * account untouched. All setters are private, so only these two methods change the fields after
 * loading.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccessTokenInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "access_token")
internal class AccessToken : AccessTokenInfo, Function1<AccountInfo, AccessToken> {

    object Field {
        const val ID = "_id"
        const val TYPE = "type"
        const val TOKEN = "token"
        const val REFRESH_TOKEN = "refresh_token"
        const val EXPIRE_TIME = "expire_time"
        const val ID_ACCOUNT_INFO = "id_account_info"
    }

    /**
     * The database assigns the id on insert, and 0 marks a token not yet stored.
     */
    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0
        private set

    @DatabaseField(columnName = Field.TYPE)
    override var type: String? = null
        private set

    @DatabaseField(columnName = Field.TOKEN)
    override var token: String? = null
        private set

    @DatabaseField(columnName = Field.REFRESH_TOKEN)
    override var refreshToken: String? = null
        private set

    /**
     * Holds the milliseconds value given to WeplanDate, and stays 0 until updateToken runs.
     */
    @DatabaseField(columnName = Field.EXPIRE_TIME)
    private var expireTimeInMillis: Long = 0

    /**
     * Stored as a foreign key column holding the account id. Because it cannot be null, a token
     * needs invoke to set its account before it is written.
     */
    @DatabaseField(canBeNull = false, columnName = Field.ID_ACCOUNT_INFO, foreign = true)
    private var accountInfo: AccountInfo? = null

    override fun invoke(accountInfo: AccountInfo): AccessToken {
        this.accountInfo = accountInfo
        return this
    }

    override fun getExpireTime(): WeplanDate = WeplanDate(expireTimeInMillis)

    /**
     * This delegates to the interface's shared default, which reads getExpireTime.
     */
    override fun hasExpired(): Boolean = AccessTokenInfo.Defaults.hasExpired(this)

    fun updateToken(accessToken: AccessTokenInfo) {
        token = accessToken.token
        refreshToken = accessToken.refreshToken
        expireTimeInMillis = accessToken.getExpireTime().millis
        type = accessToken.type
    }
}
