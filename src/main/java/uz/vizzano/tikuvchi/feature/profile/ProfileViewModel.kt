package uz.vizzano.tikuvchi.feature.profile

import java.time.format.DateTimeFormatter

/** Id for the avatar-only photo entry (not in the real gallery). */
const val AvatarOnlyPhotoId = -1

/**
 * Formats as year-month-day with no time or offset.
 */
private val ApiDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
