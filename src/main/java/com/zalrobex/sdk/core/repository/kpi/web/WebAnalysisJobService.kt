/*
 * Runs a single web analysis of a URL as a JobScheduler job. scheduleAnalysis packs the URL and
 * the settings, encoded as JSON, into the job extras under job id 3011, and onStartJob reads them
 * back through readUrl and readSettings. The analysis runs off the main thread through
 * WebViewWebAnalysisDataSource, and its callback saves any non-null result before ending the job.
 * The job is not persisted across reboots, and exceptions while scheduling, starting or saving are
 * swallowed.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.WebAnalysisResult
import com.zalrobex.weplansdk.WebAnalysisResultRepository
import com.zalrobex.weplansdk.WebAnalysisSettings

internal class WebAnalysisJobService: JobService() {

    companion object {
        fun scheduleAnalysis(context: Context, url: String, analysisSettings: WebAnalysisSettings) {
            try {
                val jobScheuler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // Replaces any analysis job that is still pending
                jobScheuler.cancel(3011)
                val builder = JobInfo.Builder(3011, ComponentName(context, WebAnalysisJobService::class.java))
                        .setPersisted(false)
                        .setRequiresCharging(false)
                // The extra keys must match those read by readUrl and readSettings, or the job
                // starts with an empty URL and does nothing.
                val bundle = PersistableBundle()
                bundle.putString("WebUrl", url)
                bundle.putString("WebAnalysisSettings", analysisSettings.toJsonString())
                jobScheuler.schedule(builder.setExtras(bundle).build())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returning true tells the system the work goes on in another thread until jobFinished is
     * called. Missing params, an empty URL or an exception return false, so the job ends at once.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        try {
            Logger.Log.info("StartWeb Analysis Job")
            if (params != null) {
                val url = readUrl(params)
                val settings = readSettings(params)
                if (url.isNotEmpty()) {
                    doAsync {
                        runAnalysis(url, settings) { result ->
                            if (result != null) {
                                saveResult(result)
                            }
                            // Called whether or not a result came back, with reschedule set to
                            // false, so a failed analysis is not retried.
                            jobFinished(params, false)
                        }
                    }
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped before jobFinished.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

    private fun runAnalysis(url: String, settings: WebAnalysisSettings, function: (WebAnalysisResult?) -> Unit) {
        try {
           val dataSource = WebViewWebAnalysisDataSource(this)
            dataSource.doAnalysis(url, settings) {
                function.invoke(it)
            }
        } catch (e: Exception) {
            Logger.Log.error(e, "Error")
        }
    }

    private fun readSettings(params: JobParameters): WebAnalysisSettings {
        // Falls back to the default settings when none were stored or they cannot be parsed
        return params.extras.getString("WebAnalysisSettings")?.let {
            WebAnalysisSettings.fromJson(it)
        } ?: WebAnalysisSettings.Default
    }

    private fun saveResult(result: WebAnalysisResult) {
        try {
            WebAnalysisResultRepository.save(this, result)
        } catch (e: Exception) {
        }
    }

    /**
     * An empty string when the key is missing, which onStartJob treats as nothing to analyse.
     */
    private fun readUrl(params: JobParameters): String {
        return params.extras.getString("WebUrl", "")
    }


}
