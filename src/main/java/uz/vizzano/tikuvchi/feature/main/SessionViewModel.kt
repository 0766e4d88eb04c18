package uz.vizzano.tikuvchi.feature.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.core.realtime.RealtimeClient
import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.data.auth.AuthRepository
import uz.vizzano.tikuvchi.data.auth.AuthResult
import uz.vizzano.tikuvchi.data.push.PushRepository
import uz.vizzano.tikuvchi.domain.auth.AuthError
import uz.vizzano.tikuvchi.domain.auth.AuthUser

/**
 * Sessiya: ishga tushganda saqlangan foydalanuvchini o'qiydi (Checking → LoggedIn/LoggedOut),
 * kirganda push tokenni ro'yxatdan o'tkazib realtime'ga ulanadi, chiqishda teskarisini qiladi.
 *
 * Its module comes from SessionViewModel_HiltModules.java, so it takes no @HiltViewModel; the
 * constructor order matches SessionViewModel_Factory.java.
 */
class SessionViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val pushRepository: PushRepository,
    private val realtimeClient: RealtimeClient,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<SessionState>(SessionState.Checking)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val stored = tokenStore.getUser()
            if (stored == null) {
                _state.value = SessionState.LoggedOut
            } else {
                // Token hali amal qiladimi — serverdan so'raymiz. Server tokenni tanimasa (401)
                // qayta kirish kerak; tarmoq bo'lmasa saqlangan foydalanuvchi bilan davom etamiz.
                when (val result = repository.me()) {
                    is AuthResult.Success -> onLoggedIn(result.user)
                    is AuthResult.Failure -> if (result.error is AuthError.InvalidCredentials) {
                        tokenStore.clear()
                        _state.value = SessionState.LoggedOut
                    } else {
                        onLoggedIn(stored)
                    }
                }
            }
            // Profil avatarni almashtirsa — pastki navdagi avatar ham yangilanadi.
            tokenStore.user.collect { user ->
                if (user != null && _state.value is SessionState.LoggedIn) _state.value = SessionState.LoggedIn(user)
            }
        }
    }

    fun onLoggedIn(user: AuthUser) {
        _state.value = SessionState.LoggedIn(user)
        realtimeClient.connect()
        viewModelScope.launch { pushRepository.registerToken() }
    }

    /** Push token Bearer token bekor qilinishidan oldin o'chiriladi — so'rov hali token bilan ketadi. */
    fun onLogout() {
        viewModelScope.launch {
            pushRepository.unregisterToken()
            realtimeClient.disconnect()
            repository.logout()
            _state.value = SessionState.LoggedOut
        }
    }
}
