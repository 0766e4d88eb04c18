package uz.vizzano.tikuvchi.core.update

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Fonda davriy yangilanish tekshiruvi: yangi build topilsa, u oldindan yuklab olinadi. */
class UpdateJobService : JobService() {
    private var job: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        job = CoroutineScope(Dispatchers.IO).launch {
            AppUpdater.checkAndDownload(applicationContext)
            jobFinished(params, false)
        }
        return true
    }

    /** The system stopped the job early: cancel and run it again later. */
    override fun onStopJob(params: JobParameters): Boolean {
        job?.cancel()
        return true
    }

    companion object {
        private const val JOB_ID = 1001

        /** Ilova ishga tushganda chaqiriladi; yangilanish serveri sozlanmagan bo'lsa, hech narsa qilmaydi. */
        fun schedule(context: Context) {
            AppUpdater.configure(context)
            if (!AppUpdater.isEnabled()) return
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Scheduling again would restart the period, so an existing job is kept.
            if (scheduler.getPendingJob(JOB_ID) != null) return
            val info = JobInfo.Builder(JOB_ID, ComponentName(context, UpdateJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .build()
            scheduler.schedule(info)
        }
    }
}
