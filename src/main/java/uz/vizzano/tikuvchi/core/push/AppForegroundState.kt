package uz.vizzano.tikuvchi.core.push

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Ilova oldinda turibdimi: kamida bitta activity ko'rinib turgan bo'lsa, ha. */
object AppForegroundState {
    private var startedActivities = 0

    @Volatile
    var isForeground: Boolean = false
        private set

    fun register(app: Application) {
        // The object outlives its Application where several run in one JVM (tests): a new one
        // starts with no activity.
        startedActivities = 0
        isForeground = false
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                isForeground = true
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                isForeground = startedActivities > 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
