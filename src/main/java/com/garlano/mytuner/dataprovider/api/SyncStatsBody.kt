/*
 * Request body for uploading usage statistics, written by Gson under snake_case field names. It
 * identifies the app version, the device and an optional user token. It also carries five lists
 * built by SyncStatsMapper: plays, songs, app usage, podcasts and volume changes. Each list is a
 * set of string-keyed maps, and a null list means that category had no stored records.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * Gson writes private properties too, because it reads fields by reflection. As a data class, it
 * also gets equals and toString over all nine values.
 */
internal data class SyncStatsBody(@SerializedName("app_codename")
                                  private val appCodename: String,
                                  @SerializedName("app_version")
                                  private val appVersion: String,
                                  @SerializedName("device_token")
                                  private val deviceToken: String,
                                  @SerializedName("user_token")
                                  private val userToken: String?,
                                  @SerializedName("plays")
                                  val playbackStats: List<HashMap<String, Any?>>?,
                                  @SerializedName("songs")
                                  val songStats: List<HashMap<String, Any?>>?,
                                  @SerializedName("app_usage")
                                  val usageStats: List<HashMap<String, Any?>>?,
                                  @SerializedName("podcasts")
                                  val podcastStats: List<HashMap<String, Any?>>?,
                                  @SerializedName("volume_changes")
                                  val volumeChangeStats: List<HashMap<String, Any?>>?)
