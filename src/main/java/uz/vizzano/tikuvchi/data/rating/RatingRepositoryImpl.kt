/*
 * Fetches the employee rating for one day and maps each entry to the domain. Failed statuses,
 * empty bodies and exceptions become RatingResult failures.
 */
package uz.vizzano.tikuvchi.data.rating

import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

import uz.vizzano.tikuvchi.data.rating.remote.RatingApi
import uz.vizzano.tikuvchi.data.work.toWorkError
import uz.vizzano.tikuvchi.domain.rating.RatingResult
import uz.vizzano.tikuvchi.domain.work.WorkError

@Singleton
class RatingRepositoryImpl @Inject constructor(
    private val api: RatingApi,
    private val json: Json,
) : RatingRepository {

    /**
     * The server's order and ranks are kept as they come.
     */
    override suspend fun rating(date: String): RatingResult = try {
        val response = api.rating(date)
        // The body is read before the status check. For a failed status Retrofit gives null here,
        // and it is ignored because the when tests isSuccessful first.
        val body = response.body()
        when {
            !response.isSuccessful -> RatingResult.Failure(response.toWorkError(json))
            // A 2xx answer without a body is reported as an Unknown failure rather than as an
            // empty rating.
            body == null -> RatingResult.Failure(WorkError.Unknown("Javob bo'sh"))
            else -> RatingResult.Success(body.data.map { it.toDomain() })
        }
    } catch (e: CancellationException) {
        // Rethrown so a cancelled load is not turned into Unknown by the catch-all below.
        throw e
    } catch (e: SocketTimeoutException) {
        // Caught before IOException, its superclass, so timeouts are not reported as Network.
        RatingResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        RatingResult.Failure(WorkError.Network)
    } catch (e: Exception) {
        // Other exceptions keep their message, possibly null, inside Unknown.
        RatingResult.Failure(WorkError.Unknown(e.message))
    }
}
