/*
 * Maps message and group member DTOs to domain models, deciding what belongs to the signed-in user
 * by comparing ids with the myId passed in. Each message's created_at is parsed once with the
 * server pattern and then shown as a clock time and a day label.
 */
package uz.vizzano.tikuvchi.data.chat

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import uz.vizzano.tikuvchi.data.chat.model.GroupMembersDto
import uz.vizzano.tikuvchi.data.chat.model.MessageDto
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.DeliveryStatus
import uz.vizzano.tikuvchi.domain.chat.GroupMember
import uz.vizzano.tikuvchi.domain.chat.GroupMembers
import uz.vizzano.tikuvchi.domain.chat.GroupPermissions
import uz.vizzano.tikuvchi.domain.chat.MessageReaction
import uz.vizzano.tikuvchi.domain.chat.MessageType
import uz.vizzano.tikuvchi.domain.chat.ReplyPreview
import uz.vizzano.tikuvchi.domain.chat.StoryRef

private val MessageServerTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val MessageTime = DateTimeFormatter.ofPattern("HH:mm")
/**
 * Used for day labels older than yesterday, and also for future dates.
 */
private val MessageDay = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** Kun ajratkichi matni: "Bugun", "Kecha" yoki sana. */
internal fun dayLabel(date: LocalDate): String = when (date) {
    // Checked before yesterday; any other date, including a future one, falls through to the full
    // date.
    LocalDate.now() -> "Bugun"
    LocalDate.now().minusDays(1) -> "Kecha"
    else -> date.format(MessageDay)
}

/**
 * [myId] decides what is mine. Every message carries its own [ChatMessage.dayLabel] here; the
 * conversation keeps it only on the first message of each day.
 */
internal fun MessageDto.toMessage(myId: Int?): ChatMessage {
    // A missing or unparsable created_at leaves time and dayLabel null instead of failing the
    // whole message.
    val at = createdAt?.let { runCatching { LocalDateTime.parse(it, MessageServerTime) }.getOrNull() }
    // Reactions with no users are dropped, and each reaction's count is the size of its user list:
    // user_ids [3, 7] with myId 7 gives count 2 and mine true. isRead is true once anyone is in
    // readBy, and delivery is always Sent because the message came from the server.
    return ChatMessage(
        id = id,
        senderId = userId,
        senderName = senderName,
        isMine = userId != null && userId == myId,
        isMasked = isMasked,
        isForwarded = isForwarded,
        type = MessageType.fromApi(type),
        text = text,
        fileUrl = fileUrl,
        replyTo = replyTo?.let { ReplyPreview(it.id, it.senderName, it.text) },
        storyRef = story?.let { StoryRef(it.id, it.employeeId, it.mediaUrl, it.mediaType == "video", it.expired) },
        reactions = reactions.filter { it.userIds.isNotEmpty() }
            .map { MessageReaction(it.emoji, it.userIds.size, myId in it.userIds) },
        isEdited = isEdited,
        time = at?.format(MessageTime),
        dayLabel = at?.toLocalDate()?.let(::dayLabel),
        delivery = DeliveryStatus.Sent,
        isRead = readBy.isNotEmpty(),
        readCount = readBy.size,
    )
}

/**
 * A null myId matches no member, so isMe is false for every member; a missing permissions object
 * stays null.
 */
internal fun GroupMembersDto.toDomain(myId: Int?): GroupMembers = GroupMembers(
    members = members.map {
        GroupMember(
            userId = it.userId,
            employeeId = it.employeeId,
            name = it.name,
            avatarUrl = it.avatarUrl,
            position = it.position,
            department = it.department,
            group = it.group,
            isMe = it.userId == myId,
            isCreator = it.isCreator,
            canSendMessage = it.canSendMessage,
            canRemove = it.canRemove,
        )
    },
    count = count,
    permissions = permissions?.let { GroupPermissions(it.canSendMessage, it.canAddMembers, it.canEditPermissions) },
)
