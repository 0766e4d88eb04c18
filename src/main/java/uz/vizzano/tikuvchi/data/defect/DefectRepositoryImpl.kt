/*
 * Loads every page of the employee's quality-control defects and maps them to domain defects. HTTP
 * failures, empty bodies and thrown exceptions all become DefectResult.Failure values.
 */
package uz.vizzano.tikuvchi.data.defect

import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

import uz.vizzano.tikuvchi.data.defect.model.DefectDto
import uz.vizzano.tikuvchi.data.defect.remote.DefectApi
import uz.vizzano.tikuvchi.data.work.toWorkError
import uz.vizzano.tikuvchi.domain.defect.DefectResult
import uz.vizzano.tikuvchi.domain.work.WorkError

@Singleton
class DefectRepositoryImpl @Inject constructor(
    private val api: DefectApi,
    private val json: Json,
) : DefectRepository {

    /**
     * Pages are fetched one after another up to last_page; any failed page fails the whole list.
     */
    override suspend fun defects(): DefectResult {
        // lastPage starts at 1 so the first request always goes out. Each body then replaces it
        // with the server's last_page; for example, last_page 3 gives requests for pages 1, 2 and
        // 3.
        val all = mutableListOf<DefectDto>()
        var page = 1
        var lastPage = 1
        return try {
            while (page <= lastPage) {
                val response = api.qualityControls(page)
                // Returning from inside the loop drops the pages gathered so far, so the caller
                // gets no partial list.
                if (!response.isSuccessful) return DefectResult.Failure(response.toWorkError(json))
                val body = response.body() ?: return DefectResult.Failure(WorkError.Unknown("Javob bo'sh"))
                all += body.data
                lastPage = body.lastPage
                page++
            }
            DefectResult.Success(all.map { it.toDomain() })
        } catch (e: CancellationException) {
            // Rethrown so cancellation still stops the coroutine instead of falling into the
            // catch-all below as an Unknown failure.
            throw e
        } catch (e: SocketTimeoutException) {
            // Caught before IOException, its superclass, so timeouts are not reported as Network.
            DefectResult.Failure(WorkError.Timeout)
        } catch (e: IOException) {
            DefectResult.Failure(WorkError.Network)
        } catch (e: Exception) {
            // Any other exception becomes Unknown, carrying its message, which may be null.
            DefectResult.Failure(WorkError.Unknown(e.message))
        }
    }
}
