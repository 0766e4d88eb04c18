/*
 * JSON body of a story reaction: one object with an emoji field.
 */
package uz.vizzano.tikuvchi.data.story.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class StoryReactionRequest(val emoji: String)
