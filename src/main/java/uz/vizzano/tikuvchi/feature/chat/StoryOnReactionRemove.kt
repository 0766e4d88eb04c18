/*
 * Wraps a bound StoryViewModel as a one-argument function that passes the Story whose reaction is
 * removed to onReactionRemove, with no emoji, unlike onReact.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

internal class StoryOnReactionRemove(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, StoryViewModel::class.java, "onReactionRemove", "onReactionRemove(Luz/vizzano/tikuvchi/domain/story/Story;)V", 0), Function1<Story, Any?> {
    override final fun invoke(story: Story) = (this.receiver as StoryViewModel).onReactionRemove(story)
}
