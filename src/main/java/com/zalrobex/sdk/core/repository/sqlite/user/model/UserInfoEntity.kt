/*
 * Maps the user profile row, keeping gender and age range as int codes alongside a birthday number
 * and a sync flag. invoke fills an entity from a UserInfo, and update changes the three profile
 * values. Both clear the sync flag, so changed data counts as unsent until updateSyncStatus(true)
 * is called.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.weplansdk.AgeRange
import com.zalrobex.weplansdk.Gender
import com.zalrobex.weplansdk.SyncableUserInfo
import com.zalrobex.weplansdk.UserInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "user_info")
internal class UserInfoEntity : SyncableUserInfo, Function1<UserInfo, UserInfoEntity> {

    object Field {
        const val ID = "_id"
        const val GENDER = "gender"
        const val AGE_RANGE = "age_range"
        const val BIRTHDAY = "birthday"
        const val SYNC = "sync"
    }

    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    /**
     * Stored as the code from toValue and turned back with fromValue on read. It defaults to the
     * Unknown code, as does age range.
     */
    @DatabaseField(columnName = Field.GENDER)
    var gender: Int = Gender.Unknown.instance.toValue()

    @DatabaseField(columnName = Field.AGE_RANGE)
    var ageRange: Int = AgeRange.Unknown.instance.toValue()

    /**
     * Stays 0 until set, and getAgeBirth returns it unchanged.
     */
    @DatabaseField(columnName = Field.BIRTHDAY)
    var birthday = 0

    /**
     * hasBeenSent reads this flag, and it is false on a new entity.
     */
    @DatabaseField(columnName = Field.SYNC)
    var sync = false

    override fun getAgeBirth(): Int = birthday

    override fun getAgeRange(): AgeRange = AgeRange.Companion.fromValue(ageRange)

    override fun getGender(): Gender = Gender.Companion.fromValue(gender)

    override fun hasBeenSent(): Boolean = sync

    /**
     * Returns this same object so it can go straight to createOrUpdate. The id is not touched, so
     * a new entity is still inserted.
     */
    override fun invoke(userInfo: UserInfo): UserInfoEntity {
        gender = userInfo.getGender().toValue()
        ageRange = userInfo.getAgeRange().toValue()
        birthday = userInfo.getAgeBirth()
        sync = false

        return this
    }

    override fun update(gender: Gender, ageRange: AgeRange, birthday: Int) {
        this.gender = gender.toValue()
        this.ageRange = ageRange.toValue()
        this.birthday = birthday
        sync = false
    }

    /**
     * This is the only method that sets the flag to true.
     */
    override fun updateSyncStatus(sync: Boolean) {
        this.sync = sync
    }
}
