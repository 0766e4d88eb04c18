/*
 * Declares the defect source and maps defect DTOs into domain defects. Mapping fills fallbacks for
 * blank names and images and splits the server timestamp into separate date and time strings.
 */
package uz.vizzano.tikuvchi.data.defect

import uz.vizzano.tikuvchi.data.defect.model.DefectDto
import uz.vizzano.tikuvchi.data.defect.model.DefectPenaltyDto
import uz.vizzano.tikuvchi.domain.defect.Defect
import uz.vizzano.tikuvchi.domain.defect.DefectPenalty
import uz.vizzano.tikuvchi.domain.defect.DefectResult
import uz.vizzano.tikuvchi.domain.defect.PenaltyKind

/** Xodimning braklari (sifat nazorati natijalari). */
interface DefectRepository {
    /** Barcha sahifalardagi braklar. */
    suspend fun defects(): DefectResult
}

/**
 * A null or blank order name becomes "Buyurtma #<id>". created_at "2026-01-05 09:30:00" gives
 * date "05.01.2026" and time "09:30".
 */
internal fun DefectDto.toDomain(): Defect {
    // With no space in created_at the time part is empty, so time becomes ""; a null created_at
    // also gives date "", since splitting "" yields one empty item.
    val (day, clock) = createdAt.orEmpty().split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
    // When order itself is null, the fallback number is the defect's own id rather than an order
    // id.
    return Defect(
        id = id,
        orderName = order?.name?.takeIf { it.isNotBlank() } ?: "Buyurtma #${order?.id ?: id}",
        imageUrl = imageUrl?.takeIf { it.isNotBlank() },
        workType = workType,
        description = description,
        otkEmployee = otkEmployee.orEmpty(),
        fixedByEmployee = fixedByEmployee?.takeIf { it.isNotBlank() },
        date = day.split('-').reversed().joinToString("."),
        time = clock.take(5),
        isFixed = isFixed,
        penalties = penalties.map { it.toDomain() },
    )
}

/**
 * The penalty's type code is resolved through PenaltyKind.fromCode, and a missing employee name
 * becomes an empty string.
 */
private fun DefectPenaltyDto.toDomain(): DefectPenalty = DefectPenalty(
    employeeName = employeeName.orEmpty(),
    amount = amount,
    kind = PenaltyKind.fromCode(type),
)
