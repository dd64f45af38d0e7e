/*
 * Passes app visibility changes from the Android lifecycle to the SDK's background work. On
 * ON_STOP or ON_START, each handler builds a Bundle tagged with the SET_APP_VISIBLE job and an
 * APP_VISIBLE flag, false or true. It then sets the application on the service locator. Finally it
 * hands the bundle to ExecutingJobService or to TaskSdkService as intent extras, depending on the
 * start policy. The two handlers share only the stored Application.
 */
package com.cyleren.sdk.domain

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cyleren.JobType
import com.cyleren.sdk.data.task.ExecutingJobService
import com.cyleren.sdk.data.task.TaskSdkService
import com.cyleren.serviceLocator
import com.cyleren.setJobId

class AppLifecycleObserver(context: Application) : LifecycleObserver {

    private val application: Application = context

    /**
     * The handler runs only after this observer is added to a Lifecycle, which calls it through
     * the annotation.
     */
    @Suppress("unused") // called by Lifecycle
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        val context = application
        serviceLocator.logger()
        val msg = Bundle().apply {
            this.setJobId(JobType.SET_APP_VISIBLE)
            this.putBoolean("APP_VISIBLE", false)
        }
        serviceLocator.setApplication(context.applicationContext as Application)
        // Both branches carry the same bundle, so the receiver gets the same job id and
        // APP_VISIBLE value whichever path is taken.
        if (serviceLocator.serviceStartPolicy().shouldUseJobService()) {
            ExecutingJobService.push(context, msg)
        } else {
            context.startService(Intent(context, TaskSdkService::class.java).apply { putExtras(msg) })
        }
    }

    @Suppress("unused") // called by Lifecycle
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        val context = application
        serviceLocator.logger()
        val msg = Bundle().apply {
            this.setJobId(JobType.SET_APP_VISIBLE)
            this.putBoolean("APP_VISIBLE", true)
        }
        serviceLocator.setApplication(context.applicationContext as Application)
        if (serviceLocator.serviceStartPolicy().shouldUseJobService()) {
            ExecutingJobService.push(context, msg)
        } else {
            context.startService(Intent(context, TaskSdkService::class.java).apply { putExtras(msg) })
        }
    }
}
