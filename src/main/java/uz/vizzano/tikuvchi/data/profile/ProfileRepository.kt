package uz.vizzano.tikuvchi.data.profile

import android.net.Uri
import uz.vizzano.tikuvchi.domain.profile.PhotosResult
import uz.vizzano.tikuvchi.domain.profile.ProfileResult

/** Xodim profili va suratlari. */
interface ProfileRepository {
    /** [date] (yyyy-MM-dd) oyi uchun profil va bo'limlar. */
    suspend fun profile(date: String): ProfileResult

    suspend fun photos(): PhotosResult

    /** Tanlangan suratni yuklaydi. */
    suspend fun uploadPhoto(uri: Uri): PhotosResult

    /** Suratni asosiy qiladi; avatar unga o'tadi. */
    suspend fun setPrimaryPhoto(photoId: Int): PhotosResult

    suspend fun deletePhoto(photoId: Int): PhotosResult
}
