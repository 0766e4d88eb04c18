/*
 * Decoding models for the profile answer. Name, username and each row's date are required, so a
 * body missing them fails to decode; optional fields default to null.
 */
package uz.vizzano.tikuvchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * GET profile javobi: xodim ma'lumotlari va so'ralgan oy bo'limlari. Missing lists decode as empty.
 */
@Serializable
data class ProfileDto(
    val name: String,
    val username: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val position: String? = null,
    val department: String? = null,
    val phone: String? = null,
    @SerialName("salary_changes") val salaryChanges: List<SalaryChangeDto> = emptyList(),
    @SerialName("group_changes") val groupChanges: List<GroupChangeDto> = emptyList(),
    val advances: List<AdvanceDto> = emptyList(),
    val works: List<WorkRecordDto> = emptyList(),
    val attendance: List<AttendanceDto> = emptyList(),
)

/**
 * Only old_salary is optional; a row without new_salary fails decoding of the whole profile.
 */
@Serializable
data class SalaryChangeDto(
    val date: String,
    @SerialName("old_salary") val oldSalary: Double? = null,
    @SerialName("new_salary") val newSalary: Double,
)

/**
 * old_group may be absent, but a row without new_group fails the decode.
 */
@Serializable
data class GroupChangeDto(
    val date: String,
    @SerialName("old_group") val oldGroup: String? = null,
    @SerialName("new_group") val newGroup: String,
)

@Serializable
data class AdvanceDto(
    val date: String,
    val amount: Double,
    val comment: String? = null,
)

/**
 * All work fields are required; a row missing any of them fails the profile decode.
 */
@Serializable
data class WorkRecordDto(
    val date: String,
    val model: String,
    val operation: String,
    val quantity: Int,
    val amount: Double,
)

/**
 * check_in and check_out are nullable, so a day can carry one, both or neither.
 */
@Serializable
data class AttendanceDto(
    val date: String,
    @SerialName("check_in") val checkIn: String? = null,
    @SerialName("check_out") val checkOut: String? = null,
)
