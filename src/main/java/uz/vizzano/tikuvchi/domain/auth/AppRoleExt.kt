/*
 * Derives a user's app role from primaryRole, falling back to roles.
 */
package uz.vizzano.tikuvchi.domain.auth

val AuthUser.appRole: AppRole?
    get() = AppRole.resolve(primaryRole, roles)
