/*
 * Hilt-enabled Android application that, once created, publishes itself as the shared application
 * context.
 */
package de.dalvorio.mQuestMobile

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

import de.dalvorio.mQuestSurvey.context.MQuestApplicationContext

@HiltAndroidApp(Application::class)
class MQuestShellApplication : Hilt_MQuestShellApplication() {

    override fun onCreate() {
        super.onCreate()
        MQuestApplicationContext.instance = this
    }
}
