/*
 * Reads and writes the user profile row through a RuntimeExceptionDao taken from the user database
 * helper. create converts a UserInfo into a fresh entity and stores it through update.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.database.user.UserDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.user.model.UserInfoEntity
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.UserInfo
import com.zalrobex.weplansdk.UserInfoDataSource
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException

internal class SqlUserInfoDataSource(
    context: Context
) : UserInfoDataSource<UserInfoEntity> {

    private val userInfoDao: RuntimeExceptionDao<UserInfoEntity, *> =
        UserDatabaseHelper.Companion.getInstance(context).getRuntimeExceptionDao(UserInfoEntity::class.java)

    override fun get(): UserInfoEntity? =
        try {
            // No ordering is applied, so this returns whichever row the query yields first.
            userInfoDao.queryBuilder().queryForFirst()
        } catch (e: SQLException) {
            Logger.error(e, "Error trying to get if data is empty")
            null
        }

    override fun update(data: UserInfoEntity) {
        // A new entity has id 0, which makes createOrUpdate insert it, while a loaded entity keeps
        // its id and is updated.
        userInfoDao.createOrUpdate(data)
    }

    override fun create(userInfo: UserInfo) {
        // The fresh entity starts with sync false and id 0, so it is inserted as a new row.
        update(UserInfoEntity().invoke(userInfo))
    }
}
