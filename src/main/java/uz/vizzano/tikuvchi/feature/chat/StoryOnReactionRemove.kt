package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Forwards the Story to onReactionRemove on the bound StoryViewModel. A receiver of another type
 * throws.
 */
internal class StoryOnReactionRemove(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, StoryViewModel::class.java, "onReactionRemove", "onReactionRemove(Luz/vizzano/tikuvchi/domain/story/Story;)V", 0), kotlin.jvm.functions.Function1<Story, kotlin.Any?> {
    override final fun invoke(p0: Story) = (this.receiver as StoryViewModel).onReactionRemove(p0)
}
