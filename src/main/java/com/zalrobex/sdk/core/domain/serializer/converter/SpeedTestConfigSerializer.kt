/*
 * Converts a speed test configuration to and from a Gson JSON tree, filling any field the JSON
 * omits from a default settings object. The outer serializer writes each section through its own
 * companion Gson instance, whose type-hierarchy adapter is one of the nested serializers.
 * Deserializing builds read-only objects that read every field once in their constructors.
 * Download and upload entries share one stream serializer class but get different defaults.
 * Connection settings are stored flat inside the same JSON object as their stream settings. The
 * Gson instances and type tokens live in the companion object and are shared by every serializer
 * instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DownloadProfile
import com.zalrobex.weplansdk.PingSettings
import com.zalrobex.weplansdk.ProfileInfo
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedtestConnectionSettings
import com.zalrobex.weplansdk.SpeedtestStreamSettings
import com.zalrobex.weplansdk.UploadProfile
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Reads and writes the top-level config object; each nested section is delegated to the matching
 * companion Gson so that its defaults apply.
 */
class SpeedTestConfigSerializer : ItemSerializer<SpeedTestConfig> {

    companion object {
        /**
         * Sends ProfileInfo and every subtype of it through SpeedTestProfileInfoSerializer, both
         * when the profileInfo section is read and when it is written.
         */
        private val profileInfoGson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                ProfileInfo::class.java,
                SpeedTestProfileInfoSerializer()
            )
            .create()

        /**
         * Kept apart from uploadGson because the adapter type is the same and only the defaults
         * differ. A download entry missing chunkSize takes
         * DownloadProfile.defaultSettings.chunkSize, while the same gap in an upload entry takes
         * UploadProfile's value.
         */
        private val downloadGson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                SpeedtestStreamSettings::class.java,
                SpeedtestStreamSettingsSerializer(
                    defaultSettings = DownloadProfile.defaultSettings
                )
            )
            .create()

        private val uploadGson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                SpeedtestStreamSettings::class.java,
                SpeedtestStreamSettingsSerializer(
                    defaultSettings = UploadProfile.defaultSettings
                )
            )
            .create()

        /**
         * Handles the ping section, which is read and written as a single nested object.
         */
        private val pingGson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                PingSettings::class.java,
                PingSettingsSerializer(
                    defaultSettings = SpeedTestConfig.defaultSettings.ping
                )
            )
            .create()

        /**
         * Generic element types are erased at runtime, so this token carries the full
         * List<SpeedtestStreamSettings> type. That lets Gson pass each array element to the
         * registered stream adapter.
         */
        private val settingsListType: Type = object : TypeToken<List<SpeedtestStreamSettings>>() {}.type

        /**
         * Has no adapters registered and is used only for the two header string lists.
         */
        private val plainGson: Gson = GsonBuilder().create()
        private val stringListType: Type = object : TypeToken<List<String>>() {}.type
    }

    /**
     * Each property is computed once, when the object is built from the JSON. Only an absent key
     * falls back to a default. An explicit JSON null, or an array or object where a primitive is
     * expected, makes the Gson accessor throw instead.
     */
    class SpeedTestConfigDeserialized(json: JsonObject) : SpeedTestConfig {
        /**
         * The key must hold a JSON object if present, because asJsonObject throws on any other
         * element type.
         */
        override val profileInfo: ProfileInfo = json.get("profileInfo")?.asJsonObject?.let {
            profileInfoGson.fromJson(it, ProfileInfo::class.java)
        } ?: ProfileInfo.defaultSettings

        /**
         * getAsJsonArray returns null for a missing key, and Gson's fromJson returns null for a
         * null tree, so a missing list becomes an empty list rather than a default list. For
         * example, [{"chunkSize":1}] yields one profile with chunkSize 1 and every other field
         * from the download defaults.
         */
        override val downloadProfiles: List<DownloadProfile> =
            downloadGson
                .fromJson<List<SpeedtestStreamSettings>>(
                    json.getAsJsonArray("downloadProfiles"),
                    settingsListType,
                )
                ?.map {
                    // Wraps the parsed settings so the element also has the DownloadProfile type
                    // the property requires.
                    DownloadProfileSettings(it)
                }
                ?: emptyList()

        override val uploadProfiles: List<UploadProfile> =
            uploadGson
                .fromJson<List<SpeedtestStreamSettings>>(
                    json.getAsJsonArray("uploadProfiles"),
                    settingsListType,
                )
                ?.map {
                    UploadProfileSettings(it)
                }
                ?: emptyList()

        override val ping: PingSettings = json.get("ping")?.asJsonObject?.let {
            pingGson.fromJson(it, PingSettings::class.java)
        } ?: PingSettings.defaultSettings

        /**
         * The booleans and waitTimeMillis below follow the same rule: the JSON value if the key is
         * present, otherwise the config-wide default.
         */
        override val doDownload: Boolean = json.get("doDownload")?.asBoolean
            ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.doDownload

        override val doUpload: Boolean = json.get("doUpload")?.asBoolean
            ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.doUpload

        override val doPing: Boolean = json.get("doPing")?.asBoolean
            ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.doPing

        override val waitTimeMillis: Long = json.get("waitTimeMillis")?.asLong
            ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.waitTimeMillis

        /**
         * Like the other fields, these lists fall back to the default settings when absent.
         */
        override val downloadHeaderList: List<String> =
            plainGson.fromJson<List<String>?>(json.getAsJsonArray("downloadHeaderList"), stringListType)
                ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.downloadHeaderList

        override val uploadHeaderList: List<String> =
            plainGson.fromJson<List<String>?>(json.getAsJsonArray("uploadHeaderList"), stringListType)
                ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.uploadHeaderList

        override val includeRawSnapshotBytes: Boolean = json.get("includeRawSnapshotBytes")?.asBoolean
            ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.includeRawSnapshotBytes

        override val useRampUpSnapshots: Boolean = json.get("useRampUpSnapshots")?.asBoolean
            ?: com.zalrobex.weplansdk.SpeedTestConfig.defaultSettings.useRampUpSnapshots
    }

    /**
     * A null element gives null. Any non-object element fails the cast with ClassCastException.
     * The type and context arguments are not used.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): SpeedTestConfig? {
        return json?.run { SpeedTestConfigDeserialized(this as JsonObject) }
    }

    override fun serialize(
        src: SpeedTestConfig?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement? {
        // Writes exactly the keys the deserialized class reads, so serializing and then
        // deserializing keeps every field value. A null source gives null.
        return src?.run {
            val obj = JsonObject()
            obj.add("profileInfo", profileInfoGson.toJsonTree(this.profileInfo, ProfileInfo::class.java))
            // The list is described with the stream-settings element type, so each profile goes
            // through SpeedtestStreamSettingsSerializer and comes out as one flat object.
            obj.add("downloadProfiles", downloadGson.toJsonTree(this.downloadProfiles, settingsListType))
            obj.add("uploadProfiles", uploadGson.toJsonTree(this.uploadProfiles, settingsListType))
            obj.add("ping", pingGson.toJsonTree(this.ping, PingSettings::class.java))
            obj.addProperty("doDownload", this.doDownload)
            obj.addProperty("doUpload", this.doUpload)
            obj.addProperty("doPing", this.doPing)
            obj.addProperty("waitTimeMillis", this.waitTimeMillis)
            obj.add("downloadHeaderList", plainGson.toJsonTree(this.downloadHeaderList, stringListType))
            obj.add("uploadHeaderList", plainGson.toJsonTree(this.uploadHeaderList, stringListType))
            obj.addProperty("includeRawSnapshotBytes", this.includeRawSnapshotBytes)
            obj.addProperty("useRampUpSnapshots", this.useRampUpSnapshots)
            obj
        }
    }

    /**
     * Every SpeedtestStreamSettings member is forwarded by delegation to the wrapped settings. The
     * class only adds the DownloadProfile type.
     */
    class DownloadProfileSettings(settings: SpeedtestStreamSettings) :
        DownloadProfile, SpeedtestStreamSettings by settings

    /**
     * Same forwarding as the download wrapper, tagged as UploadProfile instead.
     */
    class UploadProfileSettings(settings: SpeedtestStreamSettings) :
        UploadProfile, SpeedtestStreamSettings by settings

    /**
     * Serializes one stream profile together with its connection settings as a single flat JSON
     * object. Any missing field is filled from the defaults passed to the constructor.
     */
    class SpeedtestStreamSettingsSerializer(private val defaultSettings: SpeedtestStreamSettings) :
        ItemSerializer<SpeedtestStreamSettings> {

        /**
         * Uses the connection settings of this serializer's defaults, so download and upload
         * entries fall back to their own connection values.
         */
        private val connectionSerializer: SpeedtestConnectionSettingsSerialized =
            SpeedtestConnectionSettingsSerialized(
                defaultSettings = defaultSettings.connectionSettings
            )

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): SpeedtestStreamSettings? {
            if (json == null) return null

            // The whole stream object is passed in because the connection keys sit beside the
            // stream keys. The connection deserializer picks out only its five keys.
            val connectionSettings = connectionSerializer.deserialize(
                json = json,
                typeOfT = typeOfT,
                context = context,
            ) ?: defaultSettings.connectionSettings

            return SpeedtestStreamSettingsDeserialized(
                json = json as JsonObject,
                defaultSettings = defaultSettings,
                connectionSettings = connectionSettings
            )
        }

        override fun serialize(
            src: SpeedtestStreamSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?,
        ): JsonElement? {
            // Starts from the connection object and appends the stream fields to it, producing one
            // flat object. If the connection serializer yields null, this method returns null as
            // well.
            return src?.run {
                (connectionSerializer.serialize(
                    src = connectionSettings,
                    typeOfSrc = typeOfSrc,
                    context = context,
                ) as JsonObject?)?.apply {
                    addProperty("profileName", profileName)
                    addProperty("chunkSize", chunkSize)
                    addProperty("maxChunks", maxChunks)
                    addProperty("parallelStreams", parallelStreams)
                    addProperty("streamDelay", streamDelay)
                    addProperty("removeEvery", removeEvery)
                    addProperty("maxTimeSeconds", maxTimeSeconds)
                    addProperty("samplingMillis", samplingMillis)
                    addProperty("timeAuto", timeAuto)
                    addProperty("snapshotsWindowCount", snapshotsWindowCount)
                    addProperty("percentageThreshold", percentageThreshold)
                    addProperty("maxTimeReductionPerSnapshot", maxTimeReductionPerSnapshot)
                    addProperty("maxFollowingSnapshotsForceEnd", maxFollowingSnapshotsForceEnd)
                }
            }
        }
    }

    /**
     * Any key missing from the JSON takes the value from the given defaults. Connection settings
     * arrive already resolved from the same object.
     */
    class SpeedtestStreamSettingsDeserialized(
        json: JsonObject,
        defaultSettings: SpeedtestStreamSettings,
        override val connectionSettings: SpeedtestConnectionSettings,
    ) : SpeedtestStreamSettings {
        override val profileName: String = json.get("profileName")?.asString
            ?: defaultSettings.profileName

        override val chunkSize: Int = json.get("chunkSize")?.asInt
            ?: defaultSettings.chunkSize

        override val maxChunks: Int = json.get("maxChunks")?.asInt
            ?: defaultSettings.maxChunks

        override val parallelStreams: Int = json.get("parallelStreams")?.asInt
            ?: defaultSettings.parallelStreams

        override val streamDelay: Long = json.get("streamDelay")?.asLong
            ?: defaultSettings.streamDelay

        override val removeEvery: Int = json.get("removeEvery")?.asInt
            ?: defaultSettings.removeEvery

        override val maxTimeSeconds: Int = json.get("maxTimeSeconds")?.asInt
            ?: defaultSettings.maxTimeSeconds

        override val samplingMillis: Long = json.get("samplingMillis")?.asLong
            ?: defaultSettings.samplingMillis

        override val timeAuto: Boolean = json.get("timeAuto")?.asBoolean
            ?: defaultSettings.timeAuto

        override val snapshotsWindowCount: Int = json.get("snapshotsWindowCount")?.asInt
            ?: defaultSettings.snapshotsWindowCount

        /**
         * Read as a double, unlike the integer and long fields around it.
         */
        override val percentageThreshold: Double = json.get("percentageThreshold")?.asDouble
            ?: defaultSettings.percentageThreshold

        override val maxTimeReductionPerSnapshot: Long = json.get("maxTimeReductionPerSnapshot")?.asLong
            ?: defaultSettings.maxTimeReductionPerSnapshot

        override val maxFollowingSnapshotsForceEnd: Int = json.get("maxFollowingSnapshotsForceEnd")?.asInt
            ?: defaultSettings.maxFollowingSnapshotsForceEnd
    }

    /**
     * Writes the four ping keys that PingSettingsDeserialized reads back.
     */
    class PingSettingsSerializer(private val defaultSettings: PingSettings) : ItemSerializer<PingSettings> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): PingSettings? {
            // A non-object element fails the cast with ClassCastException.
            return json?.run { PingSettingsDeserialized(this as JsonObject) }
        }

        override fun serialize(
            src: PingSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?,
        ): JsonElement? {
            return src?.run {
                JsonObject().apply {
                    addProperty("url", url)
                    addProperty("packetSize", packetSize)
                    addProperty("count", count)
                    addProperty("intervalSeconds", intervalSeconds)
                }
            }
        }
    }

    /**
     * Each key missing from the JSON falls back to the matching field of
     * PingSettings.defaultSettings.
     */
    class PingSettingsDeserialized(json: JsonObject) : PingSettings {
        override val url: String = json.get("url")?.asString
            ?: PingSettings.defaultSettings.url
        override val packetSize: Int = json.get("packetSize")?.asInt
            ?: PingSettings.defaultSettings.packetSize
        override val count: Int = json.get("count")?.asInt
            ?: PingSettings.defaultSettings.count
        override val intervalSeconds: Double = json.get("intervalSeconds")?.asDouble
            ?: PingSettings.defaultSettings.intervalSeconds
    }

    /**
     * Writes the connection fields as their own object. The stream serializer then extends that
     * object with its stream fields.
     */
    class SpeedtestConnectionSettingsSerialized(private val defaultSettings: SpeedtestConnectionSettings) :
        ItemSerializer<SpeedtestConnectionSettings> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): SpeedtestConnectionSettings? {
            // Reads only the five connection keys and ignores any other keys in the object.
            return json?.run { SpeedtestConnectionSettingsDeserialized(this as JsonObject, defaultSettings) }
        }

        override fun serialize(
            src: SpeedtestConnectionSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?,
        ): JsonElement? {
            return src?.run {
                JsonObject().apply {
                    addProperty("forceIpv4", forceIpv4)
                    addProperty("connectTimeout", connectTimeout)
                    addProperty("soTimeout", soTimeout)
                    addProperty("recvBuffer", recvBuffer)
                    addProperty("sendBuffer", sendBuffer)
                }
            }
        }
    }

    /**
     * Any missing key takes the value from the given defaults. For example, a JSON object with
     * only forceIpv4 true keeps all four timeout and buffer values from those defaults.
     */
    class SpeedtestConnectionSettingsDeserialized(
        json: JsonObject, defaultSettings: SpeedtestConnectionSettings
    ) : SpeedtestConnectionSettings {

        override val forceIpv4: Boolean = json.get("forceIpv4")?.asBoolean
            ?: defaultSettings.forceIpv4

        override val connectTimeout: Int = json.get("connectTimeout")?.asInt
            ?: defaultSettings.connectTimeout

        override val soTimeout: Int = json.get("soTimeout")?.asInt
            ?: defaultSettings.soTimeout

        override val recvBuffer: Int = json.get("recvBuffer")?.asInt
            ?: defaultSettings.recvBuffer

        override val sendBuffer: Int = json.get("sendBuffer")?.asInt
            ?: defaultSettings.sendBuffer
    }

    /**
     * Writes the six profile name fields. The defaultProfile property is stored under the key
     * "default".
     */
    class SpeedTestProfileInfoSerializer : ItemSerializer<ProfileInfo> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ProfileInfo? {
            return json?.run { ProfileInfoDeserialized(this as JsonObject) }
        }

        override fun serialize(
            src: ProfileInfo?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.run {
                JsonObject().apply {
                    addProperty("default", defaultProfile)
                    addProperty("wifi", wifi)
                    addProperty("coverage2G", coverage2G)
                    addProperty("coverage3G", coverage3G)
                    addProperty("coverage4G", coverage4G)
                    addProperty("coverage5G", coverage5G)
                }
            }
        }
    }

    /**
     * Any key missing from the JSON falls back to the matching field of
     * ProfileInfo.defaultSettings.
     */
    class ProfileInfoDeserialized(json: JsonObject) : ProfileInfo {
        /**
         * The key is "default", matching the serializer. Renaming it on only one side would make
         * every read fall back to the default profile name.
         */
        override val defaultProfile: String = json.get("default")?.asString
            ?: ProfileInfo.defaultSettings.defaultProfile

        override val wifi: String = json.get("wifi")?.asString
            ?: ProfileInfo.defaultSettings.wifi

        override val coverage2G: String = json.get("coverage2G")?.asString
            ?: ProfileInfo.defaultSettings.coverage2G

        override val coverage3G: String = json.get("coverage3G")?.asString
            ?: ProfileInfo.defaultSettings.coverage3G

        override val coverage4G: String = json.get("coverage4G")?.asString
            ?: ProfileInfo.defaultSettings.coverage4G

        override val coverage5G: String = json.get("coverage5G")?.asString
            ?: ProfileInfo.defaultSettings.coverage5G
    }
}
