package uz.vizzano.tikuvchi.data.device

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.time.LocalDate

import javax.inject.Inject
import javax.inject.Singleton

import dagger.hilt.android.qualifiers.ApplicationContext

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

import uz.vizzano.tikuvchi.data.device.remote.ActivityApi
import uz.vizzano.tikuvchi.data.profile.runCatchingNetwork
import uz.vizzano.tikuvchi.domain.activity.ActivityDay
import uz.vizzano.tikuvchi.domain.activity.ActivityResult
import uz.vizzano.tikuvchi.domain.activity.ActivitySummary
import uz.vizzano.tikuvchi.domain.activity.BodyWeight
import uz.vizzano.tikuvchi.domain.work.WorkError

private const val PrefsName = "activity"
private const val KeyWeight = "body_weight_kg"
private const val KeyStepsDay = "steps_day"
private const val KeyStepsBase = "steps_base"
/** The step counter answers at once when it works; without the permission it stays silent. */
private const val SensorWaitMs = 2000L

/**
 * Faollik: oy ma'lumoti serverdan, vazn telefonda (hech qayerga yuborilmaydi), bugungi qadamlar
 * qadam sensoridan.
 */
@Singleton
class ActivityRepository @Inject constructor(
    private val api: ActivityApi,
    private val json: Json,
    @ApplicationContext private val context: Context,
) {
    private val prefs = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE)

    /** [date] (yyyy-MM-dd) oyi uchun qadam va masofa. */
    suspend fun month(date: String): ActivityResult = runCatchingNetwork(
        json,
        call = { api.activity(date) },
        onSuccess = { body ->
            ActivityResult.Success(
                ActivitySummary(
                    steps = body.steps,
                    distanceKm = body.distanceKm,
                    days = body.days.map { ActivityDay(it.date, it.steps, it.distanceKm, it.pointsCount) },
                ),
            )
        },
        onEmpty = { ActivityResult.Failure(WorkError.Unknown("Javob bo'sh")) },
        onError = { error -> ActivityResult.Failure(error) },
    )

    /** Saqlangan vazn; hech qachon kiritilmagan bo'lsa null. */
    fun weight(): BodyWeight? = prefs.getInt(KeyWeight, 0).takeIf { it > 0 }?.let { BodyWeight(it) }

    /** null vaznni o'chiradi. */
    fun saveWeight(weight: BodyWeight?) {
        prefs.edit().apply { if (weight == null) remove(KeyWeight) else putInt(KeyWeight, weight.kg) }.apply()
    }

    /**
     * Today's steps, or null without a step counter or when it gives no reading. The counter
     * counts from boot, so the first reading of each day (or the first after a reboot, when the
     * count drops) is kept as that day's base.
     */
    suspend fun todaySteps(): Int? {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return null
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return null
        val total = withTimeoutOrNull(SensorWaitMs) { readCounter(manager, sensor) } ?: return null
        val today = LocalDate.now().toString()
        if (prefs.getString(KeyStepsDay, null) != today || total < prefs.getFloat(KeyStepsBase, 0f)) {
            prefs.edit().putString(KeyStepsDay, today).putFloat(KeyStepsBase, total).apply()
        }
        return (total - prefs.getFloat(KeyStepsBase, 0f)).toInt()
    }

    private suspend fun readCounter(manager: SensorManager, sensor: Sensor): Float =
        suspendCancellableCoroutine { cont ->
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    manager.unregisterListener(this)
                    if (cont.isActive) cont.resumeWith(Result.success(event.values[0]))
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            cont.invokeOnCancellation { manager.unregisterListener(listener) }
        }
}
