package uz.vizzano.tikuvchi.core.crash

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.IOException
import java.time.OffsetDateTime
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Yiqilish hisobotlarini yozadi va serverga yuboradi. Hisobot — ilova fayllaridagi `crashes/`
 * papkasida bitta JSON fayl: vaqt, ilova versiyasi, [describeUser] bergan foydalanuvchi va
 * stack trace.
 */
class CrashReporter(
    private val context: Context,
    private val describeUser: () -> String?,
) {
    private val dir get() = File(context.filesDir, "crashes")

    /** Hisobotni faylga yozadi; yiqilayotgan oqimda chaqiriladi, shuning uchun tarmoqsiz. */
    fun write(error: Throwable) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val report = JSONObject()
            .put("time", OffsetDateTime.now().toString())
            .put("app_version", "${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})")
            .put("user", describeUser() ?: JSONObject.NULL)
            .put("stack_trace", error.stackTraceToString())
        dir.mkdirs()
        File(dir, "crash-${System.currentTimeMillis()}.json").writeText(report.toString())
    }

    /**
     * Saqlangan hisobotlarni [url] ga yuboradi; yuborilgani o'chiriladi, qolgani keyingi ishga
     * tushishda yana yuboriladi. Tarmoq chaqiruvi: asosiy oqimda emas.
     */
    fun sendPending(url: String) {
        val files = dir.listFiles().orEmpty()
        if (files.isEmpty()) return
        val client = OkHttpClient()
        for (file in files) {
            val request = Request.Builder()
                .url(url)
                .post(file.asRequestBody("application/json".toMediaType()))
                .build()
            try {
                client.newCall(request).execute().use { if (it.isSuccessful) file.delete() }
            } catch (e: IOException) {
                return // offline: try again at the next start
            }
        }
    }
}
