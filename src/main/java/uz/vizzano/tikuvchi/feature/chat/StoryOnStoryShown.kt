package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Arity 1 and the descriptor naming Story must match the single parameter of onStoryShown, or
 * reflection and the real method disagree.
 */
internal class StoryOnStoryShown(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, StoryViewModel::class.java, "onStoryShown", "onStoryShown(Luz/vizzano/tikuvchi/domain/story/Story;)V", 0), kotlin.jvm.functions.Function1<Story, kotlin.Any?> {
    override final fun invoke(p0: Story) = (this.receiver as StoryViewModel).onStoryShown(p0)
}
