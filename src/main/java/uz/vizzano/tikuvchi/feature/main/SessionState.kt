package uz.vizzano.tikuvchi.feature.main

import uz.vizzano.tikuvchi.domain.auth.AuthUser

/** Ilova sessiyasi: tekshirilmoqda, kirilmagan yoki [user] bilan kirilgan. */
sealed interface SessionState {
    data object Checking : SessionState
    data object LoggedOut : SessionState
    data class LoggedIn(val user: AuthUser) : SessionState
}
