package com.tordato.countryradios.screens.rater.remote

import org.json.JSONObject

/**
 * Remote config APP_RATER: whether the rater runs, the sessions needed before it may show, and how
 * many listens must pass between two prompts.
 */
class RaterRemoteConfig(
    private val enabled: Boolean,
    private val minSessions: Int,
    private val promptInterval: Int,
) {
    fun isEnabled(): Boolean = enabled
    fun minSessions(): Int = minSessions
    fun promptInterval(): Int = promptInterval

    companion object {
        /** {"enabled": bool, "min_sessions": int, "prompt_interval": int}; null when not JSON. */
        fun parse(json: String): RaterRemoteConfig? = runCatching {
            val obj = JSONObject(json)
            val default = defaultConfig()
            RaterRemoteConfig(
                enabled = obj.optBoolean("enabled", default.enabled),
                minSessions = obj.optInt("min_sessions", default.minSessions),
                promptInterval = obj.optInt("prompt_interval", default.promptInterval),
            )
        }.getOrNull()

        fun defaultConfig(): RaterRemoteConfig = RaterRemoteConfig(enabled = false, minSessions = 3, promptInterval = 5)
    }
}
