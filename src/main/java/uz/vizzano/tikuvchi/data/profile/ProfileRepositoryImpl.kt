/*
 * Implements the profile repository over Retrofit. The profile request and every photo operation
 * pass through runCatchingNetwork, which turns the Response or a thrown exception into a
 * ProfileResult or PhotosResult. Photo calls share photosCall because each endpoint answers with
 * the whole gallery. Uploads read the picked content Uri through the application context's content
 * resolver before sending. The DTO-to-domain mappers at the end are private to this file.
 */
package uz.vizzano.tikuvchi.data.profile

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import dagger.hilt.android.qualifiers.ApplicationContext

import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

import uz.vizzano.tikuvchi.data.profile.model.ProfileDto
import uz.vizzano.tikuvchi.data.profile.model.ProfilePhotoDto
import uz.vizzano.tikuvchi.data.profile.remote.ProfileApi
import uz.vizzano.tikuvchi.data.work.toWorkError
import uz.vizzano.tikuvchi.domain.profile.Advance
import uz.vizzano.tikuvchi.domain.profile.AttendanceDay
import uz.vizzano.tikuvchi.domain.profile.GroupChange
import uz.vizzano.tikuvchi.domain.profile.PhotosResult
import uz.vizzano.tikuvchi.domain.profile.Profile
import uz.vizzano.tikuvchi.domain.profile.ProfilePhoto
import uz.vizzano.tikuvchi.domain.profile.ProfileResult
import uz.vizzano.tikuvchi.domain.profile.SalaryChange
import uz.vizzano.tikuvchi.domain.profile.WorkRecord
import uz.vizzano.tikuvchi.domain.work.WorkError

@Singleton
class ProfileRepositoryImpl @Inject constructor(
    private val api: ProfileApi,
    private val json: Json,
    @ApplicationContext private val context: Context,
) : ProfileRepository {

    /**
     * The whole Profile comes from one request; a 2xx answer without a body becomes an Unknown
     * failure.
     */
    override suspend fun profile(date: String): ProfileResult = runCatchingNetwork(
        json,
        call = { api.profile(date) },
        onSuccess = { body -> ProfileResult.Success(body.toDomain()) },
        onEmpty = { ProfileResult.Failure(WorkError.Unknown("Javob bo'sh")) },
        onError = { error -> ProfileResult.Failure(error) },
    )

    override suspend fun photos(): PhotosResult = photosCall { api.photos() }

    /**
     * The picked file is read whole into memory and sent as the "photo" part, with the type the
     * content resolver reports.
     */
    override suspend fun uploadPhoto(uri: Uri): PhotosResult = photosCall {
        val resolver = context.contentResolver
        // A null type from the resolver falls back to image/jpeg, which also decides the file
        // name's extension.
        val type = resolver.getType(uri) ?: "image/jpeg"
        // A null stream is thrown as IOException, so runCatchingNetwork reports it as Network, the
        // same as a failed read.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException("Faylni o'qib bo'lmadi")
        // The file name is "photo." plus the subtype; for example, image/png gives photo.png.
        val part = MultipartBody.Part.createFormData(
            "photo",
            "photo.${type.substringAfter('/')}",
            bytes.toRequestBody(type.toMediaTypeOrNull()),
        )
        api.upload(part)
    }

    override suspend fun setPrimaryPhoto(photoId: Int): PhotosResult = photosCall { api.setPrimary(photoId) }

    override suspend fun deletePhoto(photoId: Int): PhotosResult = photosCall { api.delete(photoId) }

    /**
     * The request lambda runs inside runCatchingNetwork, so exceptions thrown while reading the
     * file in uploadPhoto are mapped as well.
     */
    private suspend fun photosCall(call: suspend () -> Response<List<ProfilePhotoDto>>): PhotosResult =
        runCatchingNetwork(
            json,
            call = call,
            onSuccess = { body -> PhotosResult.Success(body.map { it.toDomain() }) },
            onEmpty = { PhotosResult.Failure(WorkError.Unknown("Javob bo'sh")) },
            onError = { error -> PhotosResult.Failure(error) },
        )
}

/**
 * The same mapping as WorkRepositoryImpl's: a failed status through toWorkError, timeouts before
 * other IO errors. Shared with ActivityRepository. A cancelled call is passed on, not mapped: the
 * load it belonged to was replaced (another month), and its error would land over the newer answer.
 */
internal suspend fun <B : Any, R : Any> runCatchingNetwork(
    json: Json,
    call: suspend () -> Response<B>,
    onSuccess: (B) -> R,
    onEmpty: () -> R,
    onError: (WorkError) -> R,
): R = try {
    // call() runs inside try, so both building the request and the network exchange are covered by
    // the catches below.
    val response = call()
    if (response.isSuccessful) {
        val body = response.body()
        // A 2xx status with no body goes to onEmpty, so onSuccess never receives null.
        if (body != null) onSuccess(body) else onEmpty()
    } else {
        // Non-2xx statuses are not thrown; they reach onError after toWorkError maps them with the
        // shared Json.
        onError(response.toWorkError(json))
    }
} catch (e: CancellationException) {
    throw e
} catch (e: SocketTimeoutException) {
    // This catch must stay ahead of IOException, its superclass; otherwise timeouts would be
    // reported as Network.
    onError(WorkError.Timeout)
} catch (e: IOException) {
    onError(WorkError.Network)
} catch (e: Exception) {
    // Any other exception becomes Unknown with its message, which may be null.
    onError(WorkError.Unknown(e.message))
}

/**
 * Each nested list is mapped item by item in server order; lists missing from the answer arrive
 * empty through the DTO defaults.
 */
private fun ProfileDto.toDomain(): Profile = Profile(
    name = name,
    username = username,
    avatarUrl = avatarUrl,
    position = position,
    department = department,
    phone = phone,
    salaryChanges = salaryChanges.map { SalaryChange(it.date, it.oldSalary, it.newSalary) },
    groupChanges = groupChanges.map { GroupChange(it.date, it.oldGroup, it.newGroup) },
    advances = advances.map { Advance(it.date, it.amount, it.comment) },
    works = works.map { WorkRecord(it.date, it.model, it.operation, it.quantity, it.amount) },
    attendance = attendance.map { AttendanceDay(it.date, it.checkIn, it.checkOut) },
)

private fun ProfilePhotoDto.toDomain(): ProfilePhoto = ProfilePhoto(id = id, url = url, isPrimary = isPrimary)
