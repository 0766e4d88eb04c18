/*
 * Login request body; AuthRepository.login sends the username trimmed and the password as typed.
 */
package uz.vizzano.tikuvchi.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String,
)
