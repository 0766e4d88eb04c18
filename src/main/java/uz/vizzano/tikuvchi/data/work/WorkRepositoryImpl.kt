/*
 * Turns the role-scoped work endpoints into domain result types. Each public method passes a call
 * lambda to runCatchingNetwork, and that lambda first reads the role URL segment from the stored
 * user. runCatchingNetwork then routes four cases into callbacks: a successful body, a successful
 * empty body, an HTTP error status, and a thrown exception. Read methods report an empty body as
 * an unknown failure, while the write methods count it as success.
 */
package uz.vizzano.tikuvchi.data.work

import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

import retrofit2.Response

import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.data.work.model.StoreTarificationLogRequest
import uz.vizzano.tikuvchi.data.work.model.UpdateTarificationLogRequest
import uz.vizzano.tikuvchi.data.work.remote.WorkApi
import uz.vizzano.tikuvchi.domain.auth.AppRole
import uz.vizzano.tikuvchi.domain.auth.appRole
import uz.vizzano.tikuvchi.domain.work.OrderDetailResult
import uz.vizzano.tikuvchi.domain.work.WorkError
import uz.vizzano.tikuvchi.domain.work.WorkResult
import uz.vizzano.tikuvchi.domain.work.WriteResult

@Singleton
class WorkRepositoryImpl @Inject constructor(
    private val api: WorkApi,
    private val tokenStore: TokenStore,
    private val json: Json,
) : WorkRepository {

    /** Faol roldan URL segmentini oladi (rol bo'lmasa universal tikuvchi segmenti). */
    private suspend fun roleSegment(): String {
        return tokenStore.getUser()?.appRole?.apiSegment ?: AppRole.UniversalTailor.apiSegment
    }

    /**
     * roleSegment is called inside the lambda, so the stored user is re-read on every request, and
     * any failure there is caught like a network error.
     */
    override suspend fun dailyWork(date: String?): WorkResult = runCatchingNetwork(
        call = { api.starter(roleSegment(), date) },
        onSuccess = { body -> WorkResult.Success(body.toDomain()) },
        onEmpty = { WorkResult.Failure(WorkError.Unknown("Javob bo'sh")) },
        onError = { error -> WorkResult.Failure(error) },
    )

    override suspend fun orderDetail(orderId: Int, date: String?): OrderDetailResult = runCatchingNetwork(
        call = { api.orderDetail(roleSegment(), orderId, date) },
        onSuccess = { body ->
            body.toDomain()?.let { OrderDetailResult.Success(it) }
                ?: OrderDetailResult.Failure(WorkError.NotFound)
        },
        onEmpty = { OrderDetailResult.Failure(WorkError.Unknown("Javob bo'sh")) },
        onError = { error -> OrderDetailResult.Failure(error) },
    )

    /**
     * For writes only the status matters, so a body and an empty body both give Success.
     */
    override suspend fun addLog(tarificationId: Int, quantity: Int): WriteResult = runCatchingNetwork(
        call = { api.storeLog(roleSegment(), StoreTarificationLogRequest(tarificationId, quantity)) },
        onSuccess = { WriteResult.Success },
        onEmpty = { WriteResult.Success },
        onError = { error -> WriteResult.Failure(error) },
    )

    override suspend fun updateLog(logId: Int, quantity: Int): WriteResult = runCatchingNetwork(
        call = { api.updateLog(roleSegment(), logId, UpdateTarificationLogRequest(quantity)) },
        onSuccess = { WriteResult.Success },
        onEmpty = { WriteResult.Success },
        onError = { error -> WriteResult.Failure(error) },
    )

    // --- internal -------------------------------------------------------

    private suspend fun <B : Any, R : Any> runCatchingNetwork(
        call: suspend () -> Response<B>,
        onSuccess: (B) -> R,
        onEmpty: () -> R,
        onError: (WorkError) -> R,
    ): R = try {
        val response = call()
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) onSuccess(body) else onEmpty()
        } else {
            // A non-2xx status never reaches onSuccess; the error body is turned into a WorkError
            // with the injected Json.
            onError(response.toWorkError(json))
        }
    } catch (e: CancellationException) {
        // Cancellation must be rethrown before the generic Exception catch, or a cancelled
        // coroutine would be reported as WorkError.Unknown.
        throw e
    } catch (e: SocketTimeoutException) {
        // SocketTimeoutException extends IOException, so it is caught first; otherwise timeouts
        // would surface as Network.
        onError(WorkError.Timeout)
    } catch (e: IOException) {
        onError(WorkError.Network)
    } catch (e: Exception) {
        // Any other exception becomes Unknown carrying its message, which may be null.
        onError(WorkError.Unknown(e.message))
    }
}
