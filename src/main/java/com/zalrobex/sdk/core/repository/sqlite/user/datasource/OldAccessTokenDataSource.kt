package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccessToken
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfo
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.AccessTokenDataSource
import com.zalrobex.weplansdk.AccessTokenInfo
import java.sql.SQLException

/**
 * Reads and refreshes the access token row kept in the user database.
 */
internal class OldAccessTokenDataSource(context: Context) : UserOrmLiteBasicDataSource<AccessToken>(context, AccessToken::class.java), AccessTokenDataSource<AccessToken> {

    /**
     * Takes the row with the highest account info id; a SQLException is logged and turns into
     * null.
     */
    override fun get(): AccessToken? {
        return try {
            dao.queryBuilder()
                .orderBy(AccessToken.Field.ID_ACCOUNT_INFO, false)
                .queryForFirst()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting CellData")
            null
        }
    }

    override fun remove(token: AccessToken) {
        dao.delete(token)
    }

    /**
     * With no stored token, oldToken is null and nothing is copied before createOrUpdate is called
     * with it.
     */
    override fun save(data: Pair<AccountInfo, AccessTokenInfo>) {
        // Only an already stored token gets the new values; the account part is not used
        val oldToken = this.get()

        oldToken?.updateToken(data.second)

        dao.createOrUpdate(oldToken)
    }
}
