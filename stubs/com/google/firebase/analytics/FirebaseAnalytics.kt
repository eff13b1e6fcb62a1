// Stand-in for Firebase Analytics (not served here): keeps the logged events in memory, in loggedEvents;
// setCurrentScreen logs a "screen_view" event.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor(private val context: Context) {

    val loggedEvents: MutableList<Pair<String, Bundle?>> = mutableListOf()

    /**
     * Kept unchecked here; the real library drops events with invalid names, such as reserved
     * prefixes, and uploads the rest.
     */
    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name to params)
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        val params = Bundle()
        params.putString("screen_name", screenName)
        params.putString("screen_class", screenClassOverride ?: activity.javaClass.simpleName)
        logEvent("screen_view", params)
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val current = instance
            if (current != null && current.context === context.applicationContext) return current
            return FirebaseAnalytics(context.applicationContext).also { instance = it }
        }
    }
}
