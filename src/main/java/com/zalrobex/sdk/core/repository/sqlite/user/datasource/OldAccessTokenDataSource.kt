/*
 * Keeps the access token row. get reads the row with the highest account id, save updates that row
 * in place or creates one tied to the given account, and remove deletes a given row.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccessToken
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfo
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.AccessTokenDataSource
import com.zalrobex.weplansdk.AccessTokenInfo
import java.sql.SQLException

internal class OldAccessTokenDataSource(context: Context) : UserOrmLiteBasicDataSource<AccessToken>(context, AccessToken::class.java), AccessTokenDataSource<AccessToken> {

    override fun get(): AccessToken? {
        return try {
            // Sorting descending by account id and taking the first row picks the token with the
            // highest account id when several rows exist.
            dao.queryBuilder()
                .orderBy(AccessToken.Field.ID_ACCOUNT_INFO, false)
                .queryForFirst()
        } catch (e: SQLException) {
            // A query failure is logged and reported as no token, which makes save build a new
            // token.
            Logger.error(e, "Error getting CellData")
            null
        }
    }

    override fun remove(token: AccessToken) {
        dao.delete(token)
    }

    /**
     * With no stored token, a new one is made for the given account.
     */
    override fun save(data: Pair<AccountInfo, AccessTokenInfo>) {
        // A stored token keeps its account and gets the new values
        val oldToken = this.get() ?: AccessToken().invoke(data.first)

        oldToken.updateToken(data.second)

        // createOrUpdate inserts a token that has no stored row and updates one that does.
        dao.createOrUpdate(oldToken)
    }
}
