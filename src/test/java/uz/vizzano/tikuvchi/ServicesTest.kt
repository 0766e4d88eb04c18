/*
 * Robolectric tests of the app's background services, driven through MainActivity's Compose UI
 * against TestServer: permission prompts and push-token upload at sign-in, pushes in background
 * and foreground, crash capture and upload, and the scheduled update check with its install flow.
 * The server rule and the activity rule are chained by serverThen, and server state is read from
 * TestServer.server.db under its lock wherever the app may be writing from other threads. Helpers
 * hand a RemoteMessage to a directly built PushMessagingService, insert release rows and cycle the
 * activity through a fresh resume. AppUpdater is a process-wide object, so resetUpdater clears its
 * state after every test.
 */
package uz.vizzano.tikuvchi

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.LocalDateTime
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uz.vizzano.tikuvchi.core.crash.CrashGuard
import uz.vizzano.tikuvchi.core.crash.CrashReporter
import uz.vizzano.tikuvchi.core.push.AppForegroundState
import uz.vizzano.tikuvchi.core.push.PushMessagingService
import uz.vizzano.tikuvchi.core.update.AppUpdater
import uz.vizzano.tikuvchi.core.update.UpdateJobService
import uz.vizzano.tikuvchi.core.update.UpdateState
import uz.vizzano.tikuvchi.stub.int
import uz.vizzano.tikuvchi.stub.obj
import uz.vizzano.tikuvchi.stub.str

@RunWith(AndroidJUnit4::class)
class ServicesTest {
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    private val app = ApplicationProvider.getApplicationContext<TikuvchiApp>()
    /**
     * A getter, so each read asks the shadow NotificationManager again and sees whatever was
     * posted since.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
    private val scenario get() = compose.activityRule.scenario

    /** AppUpdater is an object, so its Ready state and receiver flag would outlive this test's app. */
    @After
    @Suppress("UNCHECKED_CAST")
    fun resetUpdater() {
        // Fields are looked up by name, so renaming _state or receiverRegistered in AppUpdater
        // makes this reset throw; get(null) and setBoolean(null, …) work because a Kotlin object
        // keeps its properties' backing fields as static fields of its class.
        fun field(name: String) = AppUpdater::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("_state").get(null) as MutableStateFlow<UpdateState>).value = UpdateState.Idle
        field("receiverRegistered").setBoolean(null, false)
    }

    /**
     * Built once per test on the first push; create() runs the service's onCreate.
     */
    private val messaging by lazy { Robolectric.buildService(PushMessagingService::class.java).create().get() }

    /** Hands a push to the app's messaging service, as FCM would. */
    private fun push(type: String, body: String) {
        val data = Bundle().apply { putString("type", type); putString("title", "Tikuvchi"); putString("body", body) }
        // The assertions after a push read notifications at once, so they rely on this call
        // posting before it returns.
        messaging.onMessageReceived(RemoteMessage(data))
    }

    private fun resume() {
        // From RESUMED, the step to STARTED pauses the activity and the step back resumes it; the
        // update tests call this after changing the releases so the app sees them on the new
        // resume.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
    }

    private fun publish(code: Int, name: String, changelog: String) {
        // The apk column holds the Base64 of a short text naming the code, e.g. code 2 stores the
        // encoding of "apk 2"; the install test counts sessions and never reads these bytes.
        val apk = Base64.getEncoder().encodeToString("apk $code".toByteArray())
        TestServer.server.db.insert("update_releases", obj("version_code" to code, "version_name" to name, "changelog" to changelog, "apk" to apk))
    }

    @Test
    fun signInAsksPermissionsOnceAndRegistersPushTokenUntilLogout() {
        compose.signIn("aziza")
        val activity = shadowOf(compose.activity)
        val asked = mutableListOf<String>()
        // Each pass waits until the latest request holds the expected permission, grants it and
        // reports the result, and only then awaits the next request.
        for (expected in listOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACTIVITY_RECOGNITION)) {
            compose.waitUntil(5_000) { activity.lastRequestedPermission?.requestedPermissions?.contains(expected) == true }
            val request = activity.lastRequestedPermission
            asked += request.requestedPermissions
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            compose.runOnUiThread {
                // One PERMISSION_GRANTED per request; the equality check after the loop confirms
                // that each request carried exactly one permission, in this order.
                compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
        }
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACTIVITY_RECOGNITION), asked)
        var token = ""
        // token stays empty until the listener fires; the wait below polls repeatedly, so it
        // matches once both this token and the app's upload are in place.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        val tokens = TestServer.server.db.table("push_tokens")
        // The db is locked while reading because the server records tokens from its own threads;
        // user 1 is the account signed in above.
        compose.waitUntil(5_000) { synchronized(TestServer.server.db) { tokens.any { it.str("token") == token && it.int("user_id") == 1 && it.str("platform") == "android" } } }
        // Nothing more is asked while signed in; logout takes the token off the server.
        val last = activity.lastRequestedPermission
        compose.onNodeWithContentDescription("Profil").performClick()
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Hisobdan chiqish").performClick()
        compose.waitForText("Hisobingizga kiring")
        compose.waitUntil(5_000) { synchronized(TestServer.server.db) { tokens.isEmpty() } }
        assertSame(last, activity.lastRequestedPermission)
    }

    @Test
    fun chatPushInBackgroundNotifiesAndItsTapOpensChat() {
        compose.signIn("aziza")
        val launch = compose.activity.intent
        // CREATED stops the activity, so AppForegroundState reports background and the service
        // posts notifications.
        scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(AppForegroundState.isForeground)
        // Pushes handed in back to back each keep their own notification.
        val bodies = setOf("Dilnoza: Salom", "Dilnoza: Qalaysiz", "Dilnoza: Xayr")
        bodies.forEach { push("chat_message", it) }
        // Comparing sets of EXTRA_TEXT shows three distinct notifications remain; had later pushes
        // replaced earlier ones, fewer texts would be found.
        assertEquals(bodies, notifications.map { it.extras.getString(Notification.EXTRA_TEXT) }.toSet())
        val notification = notifications.first()
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The tap brings the running activity back and hands it the intent (singleTop).
        scenario.moveToState(Lifecycle.State.RESUMED)
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        compose.waitForText("Chatlar")
        // ActivityScenario tells its activity by the launch intent, which onNewIntent replaced.
        scenario.onActivity { it.intent = launch }
    }

    @Test
    fun qcFailPushInForegroundReloadsDefectsWithoutNotification() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Nuqsonlar").performClick()
        // Matches a merged node holding both the label and the number, e.g. unfixed(3) finds the
        // summary that shows 3.
        val unfixed = { count: Int -> hasText("To'g'irlanmagan") and hasText("$count") }
        compose.waitUntil(10_000) { compose.onAllNodes(unfixed(3)).fetchSemanticsNodes().isNotEmpty() }
        // withNano(0) drops the fraction and a space replaces the ISO T, so a time of 10:15:30.5
        // is written as 10:15:30.
        val now = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        // Inserted before the push, so the fourth defect can only reach the screen through the
        // reload that the push triggers.
        TestServer.server.db.insert(
            "defects",
            obj("order_id" to 1, "employee_id" to 1, "otk_employee_id" to 6, "work_type" to "Cho'ntak qadash", "has_image" to false, "created_at" to now, "penalties" to emptyList<Any>()),
        )
        assertTrue(AppForegroundState.isForeground)
        push("qc_fail", "Yangi brak")
        compose.waitUntil(10_000) { compose.onAllNodes(unfixed(4)).fetchSemanticsNodes().isNotEmpty() }
        // The list keeps its first card in place, so the new one waits just above it.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.onNodeWithText("Cho'ntak qadash").assertExists()
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun crashIsReportedWithUserAndSentAtNextStart() {
        compose.signIn("aziza")
        // The current default handler is called directly instead of throwing, so the test thread
        // survives and the report can be read straight after.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("Sinov yiqilishi"))
        val dir = File(app.filesDir, "crashes")
        val report = dir.listFiles()!!.single().readText()
        // The report doubles as the failure message; it must hold the user, the exception text and
        // the version name with its code in brackets.
        assertTrue(report, "login aziza" in report && "Sinov yiqilishi" in report && "1.0.0 (1)" in report)
        // The next start sends what is stored and deletes it once the server has it.
        CrashGuard.install(app, CrashReporter(app) { null })
        compose.waitUntil(10_000) { dir.listFiles().isNullOrEmpty() }
        val sent = synchronized(TestServer.server.db) { TestServer.server.db.table("crash_reports").single() }
        assertTrue("login aziza" in sent.str("user")!! && "Sinov yiqilishi" in sent.str("stack_trace")!!)
    }

    @Test
    fun newerBuildIsOfferedUntilLaterAndTheCheckIsScheduled() {
        // single() requires that app start scheduled exactly one job.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(UpdateJobService::class.java.name, job.service.className)
        assertEquals(TimeUnit.HOURS.toMillis(6), job.intervalMillis)
        publish(2, "1.1.0", "Tezroq yuklanadi")
        resume()
        compose.waitForText("Yangi versiya: 1.1.0")
        compose.onNodeWithText("Tezroq yuklanadi").assertExists()
        compose.onNodeWithText("Keyinroq").performClick()
        resume()
        compose.waitForIdle()
        compose.onNode(hasText("Yangi versiya", substring = true)).assertDoesNotExist()
        // A still newer build is offered again.
        publish(3, "1.2.0", "")
        resume()
        compose.waitForText("Yangi versiya: 1.2.0")
    }

    @Test
    fun updateButtonOpensTheSettingWithoutPermissionAndInstallsWithIt() {
        publish(2, "1.1.0", "")
        resume()
        compose.waitForText("Yangi versiya: 1.1.0")
        // Without install permission the button opens the system setting for this package instead
        // of installing.
        compose.onNodeWithText("Ruxsat berish").performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, opened.action)
        assertEquals("package:${app.packageName}", opened.dataString)
        // The user grants it and comes back.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        resume()
        compose.onNodeWithText("Yangilash").performClick()
        val installer = app.packageManager.packageInstaller
        assertEquals(1, installer.mySessions.size)
    }
}
