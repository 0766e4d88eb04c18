/*
 * Maps each WorkError case to worker-facing text; the `when` is exhaustive over the sealed
 * interface, so a new case fails to compile until mapped.
 */
package uz.vizzano.tikuvchi.domain.work

/**
 * Rejected and Unknown show their carried text, falling back to a fixed sentence when it is null.
 */
val WorkError.userMessage: String
    get() = when (this) {
        WorkError.Network -> "Internetga ulanib bo'lmadi"
        WorkError.Timeout -> "Server javob bermadi"
        WorkError.Unauthorized -> "Sessiya tugadi, qayta kiring"
        WorkError.NotFound -> "Ma'lumot topilmadi"
        is WorkError.Rejected -> serverMessage ?: "Amal rad etildi"
        is WorkError.Server -> "Serverda xatolik ($code)"
        is WorkError.Unknown -> message ?: "Noma'lum xatolik"
    }
