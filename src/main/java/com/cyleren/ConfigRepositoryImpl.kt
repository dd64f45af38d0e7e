/*
 * Holds the active remote config in memory. At construction it loads the config from a JSON string
 * stored under BACK_KEY, and falls back to an empty default when nothing usable is stored.
 * saveConfig serializes a new config, keeps it in memory and persists it so a later instance can
 * reload it. The getters and task lookups all read the in-memory copy. Timestamps live as longs in
 * the same key-value store, keyed by a type string.
 */
package com.cyleren

internal class ConfigRepositoryImpl(private val serviceLocator: ServiceRegistry) :
    ConfigRepository {
    /**
     * Placeholder until init runs. The empty configHash makes hasConfig false and the -1 configId
     * makes isConfigValid false.
     */
    private var config = RemoteConfig(
        metaId = -1,
        configId = -1,
        configHash = "",
        lastModifiedAt = "",
        cohortId = "",
        settings = Settings.default(),
        tasksConfig = TasksConfig(CrossTaskDelays(0), TaskList.EMPTY, true)
    )

    private fun loadBackConfig() {
        val backConfigJson = serviceLocator.keyValueRepository().getString(BACK_KEY, null)

        if (backConfigJson != null) {
            when (val configResult = serviceLocator.configMapper().parse(backConfigJson)) {
                is ConfigResult.ConfigMapResponse -> {
                    config = configResult.config
                    return
                }

                is ConfigResult.ConfigParseError -> {
                    serviceLocator.crashReporter()
                        .capture("ConfigRepositoryImpl: initialiseConfig()", configResult.errorMessage)
                    // Clears the stored JSON and sets the "back" timestamp to -1, then falls
                    // through to the defaults below.
                    serviceLocator.keyValueRepository().putString(BACK_KEY, null)
                    clearConfig()
                }
            }
        }
        // Fall back to default values when no stored config could be loaded
        config = RemoteConfig(
            metaId = -1,
            configId = -1,
            configHash = "",
            lastModifiedAt = "",
            cohortId = "",
            settings = Settings.default(),
            tasksConfig = TasksConfig(CrossTaskDelays(0), TaskList.EMPTY, true)
        )
    }

    override fun hasConfig(): Boolean {
        return config.configHash.isNotEmpty()
    }


    override fun saveConfig(configMapResponse: ConfigResult.ConfigMapResponse) {
        val jsonResponse = serviceLocator.configMapper().serialize(configMapResponse)

        // An empty serialization leaves both the in-memory config and the stored one unchanged.
        if (jsonResponse.isNotEmpty()) {
            config = configMapResponse.config
            serviceLocator.keyValueRepository().putString(BACK_KEY, jsonResponse)
        }
    }

    override val tasksConfig: TasksConfig
        get() = config.tasksConfig

    override fun hasTask(taskName: String): Boolean {
        return config.tasksConfig.tasks.any { it.name == taskName }
    }

    override fun clearConfig() {
        setTimestamp(-1, "back")
    }

    override val settings: Settings
        get() = config.settings

    override fun getConfig(): RemoteConfig {
        return config
    }

    override fun setTimestamp(value: Long, type: String) {
        serviceLocator.keyValueRepository().putLong(value, type)
    }

    override fun isConfigValid(): Boolean {
        // All three must hold, and the default config fails every one of them.
        return config.lastModifiedAt.isNotEmpty() && config.configId != -1 && config.tasksConfig.tasks != TaskList.EMPTY
    }

    override fun getTimestamp(type: String): Long {
        // -1 is passed as the fallback for a type with no stored value.
        return serviceLocator.keyValueRepository().getLong(type, -1)
    }

    /**
     * Runs after the config field has its placeholder, since Kotlin runs property initialisers and
     * init blocks in declaration order.
     */
    init {
        loadBackConfig()
    }

    override fun findTask(taskName: String): RemoteConfig {
        val taskModel = config.tasksConfig.tasks.find { it.name == taskName }

        // Task settings take precedence. When no task has that name, the global settings are used,
        // and the rest of the config is copied unchanged.
        val settings = taskModel?.settings ?: settings

        return config.copy(settings = settings)
    }

    companion object {
        const val BACK_KEY: String = "sdk_config_json-back"
    }
}
