package uz.vizzano.tikuvchi.core.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import uz.vizzano.tikuvchi.R

/**
 * O'z-o'zini yangilash: yangilanish serveridan (`update_base_url`) eng yangi buildni so'raydi,
 * u ilovadan yangiroq bo'lsa APK ni yuklab oladi va [state] ni [UpdateState.Ready] qiladi.
 * O'rnatish PackageInstaller orqali.
 */
object AppUpdater {
    private const val ACTION_INSTALL_STATUS = "uz.vizzano.tikuvchi.UPDATE_INSTALL_STATUS"

    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /** Set from the `update_base_url` setting at app start (UpdateJobService.schedule). */
    @Volatile
    internal var baseUrl: String = ""

    // The resume check and the background job may overlap; one download at a time.
    private val lock = Mutex()
    private val client = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }
    private var receiverRegistered = false

    /** Yangilanish serveri sozlanmagan bo'lsa, yangilash o'chiq. */
    fun isEnabled(): Boolean = baseUrl.isNotBlank()

    internal fun configure(context: Context) {
        baseUrl = context.getString(R.string.update_base_url)
    }

    /** Yangi buildni tekshiradi va yuklab oladi; xatoda holat o'zgarmaydi, keyingi tekshiruv yana urinadi. */
    suspend fun checkAndDownload(context: Context) {
        if (!isEnabled()) return
        withContext(Dispatchers.IO) {
            lock.withLock {
                try {
                    val info = fetchLatest() ?: return@withLock
                    val current = PackageInfoCompat.getLongVersionCode(
                        context.packageManager.getPackageInfo(context.packageName, 0),
                    )
                    if (info.versionCode <= current) return@withLock
                    if ((_state.value as? UpdateState.Ready)?.info == info) return@withLock
                    download(info.apkUrl, apkFile(context))
                    _state.value = UpdateState.Ready(info)
                } catch (e: IOException) {
                    // Offline or the server failed: the next check tries again.
                } catch (e: SerializationException) {
                    // Metadata the app cannot read counts as no update.
                }
            }
        }
    }

    /** Yuklangan APK ni PackageInstaller sessiyasiga yozib, o'rnatishni boshlaydi. */
    fun install(context: Context, info: UpdateInfo) {
        val app = context.applicationContext
        registerStatusReceiver(app)
        val installer = app.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            apkFile(app).inputStream().use { input ->
                session.openWrite("tikuvchi-${info.versionCode}.apk", 0, -1).use { output ->
                    input.copyTo(output)
                    session.fsync(output)
                }
            }
            val status = PendingIntent.getBroadcast(
                app,
                sessionId,
                Intent(ACTION_INSTALL_STATUS).setPackage(app.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
            )
            session.commit(status.intentSender)
        }
    }

    private fun fetchLatest(): UpdateInfo? {
        val request = Request.Builder().url(baseUrl + "update/latest").build()
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            json.decodeFromString(UpdateInfo.serializer(), response.body!!.string())
        }
    }

    /** Writes to a temporary file first, so a broken download never stands as the APK. */
    private fun download(url: String, target: File) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val part = File(target.path + ".part")
            part.outputStream().use { response.body!!.byteStream().copyTo(it) }
            if (!part.renameTo(target)) throw IOException("APK saqlanmadi")
        }
    }

    private fun apkFile(context: Context): File =
        File(context.cacheDir, "update").apply { mkdirs() }.resolve("update.apk")

    /**
     * The installer reports back here. An app that is not the system installer always needs the
     * user's confirmation, which arrives as an intent to start.
     */
    @Synchronized
    private fun registerStatusReceiver(app: Context) {
        if (receiverRegistered) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
                if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) return
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        val filter = IntentFilter(ACTION_INSTALL_STATUS)
        ContextCompat.registerReceiver(app, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
    }
}
