package uz.vizzano.tikuvchi.core.crash

import android.app.Application
import kotlin.concurrent.thread
import uz.vizzano.tikuvchi.R

/**
 * Oxirgi chora: ushlanmagan istisnoni hisobot qilib yozadi, keyin avvalgi ishlovchini
 * chaqiradi (u ilovani yopadi). Ishga tushishda avvalgi hisobotlarni fonda yuboradi.
 */
object CrashGuard {
    fun install(app: Application, reporter: CrashReporter) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            // A failure while writing must not keep the previous handler from running.
            runCatching { reporter.write(error) }
            previous?.uncaughtException(thread, error)
        }
        val url = app.getString(R.string.api_base_url) + "crash-reports"
        thread(name = "crash-upload") { reporter.sendPending(url) }
    }
}
