package uz.vizzano.tikuvchi

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import uz.vizzano.tikuvchi.core.crash.CrashGuard
import uz.vizzano.tikuvchi.core.crash.CrashReporter
import uz.vizzano.tikuvchi.core.push.AppForegroundState
import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.core.update.UpdateJobService

@HiltAndroidApp(Application::class)
class TikuvchiApp : Hilt_TikuvchiApp() {
    /** Source of the signed-in user attached to crash reports. */
    @Inject lateinit var tokenStore: TokenStore

    override fun onCreate() {
        // Hilt injects tokenStore during super.onCreate(), so this must come before anything that
        // reads it.
        super.onCreate()
        // Last-resort crash capture; the reporter describes the signed-in user, if any.
        CrashGuard.install(
            this,
            CrashReporter(this) {
                // Read at report time, so it names whoever is signed in then, or gives null if
                // nobody is.
                tokenStore.user.value?.let { "${it.displayName} (login ${it.username}, id ${it.id})" }
            },
        )
        // Tracks whether the app is in the foreground.
        AppForegroundState.register(this)
        // Schedules the background update check.
        UpdateJobService.schedule(this)
    }
}
