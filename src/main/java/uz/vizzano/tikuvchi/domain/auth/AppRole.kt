/*
 * Maps role names to supported app roles by comparing each role's apiSegment case-insensitively.
 */
package uz.vizzano.tikuvchi.domain.auth

enum class AppRole(val apiSegment: String) {
    Tailor("tailor"),
    UniversalTailor("universalTailor");

    companion object {
        fun fromName(name: String?): AppRole? {
            if (name.isNullOrBlank()) return null
            // Unknown names give null, e.g. "UNIVERSALTAILOR" matches UniversalTailor but "admin"
            // does not.
            return entries.firstOrNull { it.apiSegment.equals(name, ignoreCase = true) }
        }

        /** Tries primaryRole first, then scans [roles]. */
        fun resolve(primaryRole: String?, roles: List<String>): AppRole? =
            fromName(primaryRole) ?: roles.firstNotNullOfOrNull { fromName(it) }
    }
}
