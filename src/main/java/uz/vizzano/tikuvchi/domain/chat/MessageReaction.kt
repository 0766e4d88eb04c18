/*
 * One emoji reaction with its count and a flag marking mine.
 */
package uz.vizzano.tikuvchi.domain.chat

data class MessageReaction(
    val emoji: String,
    val count: Int,
    val mine: Boolean
)
