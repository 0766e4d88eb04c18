package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Argument order is kept: p0 is the Story and p1 is the reply String, matching the descriptor.
 */
internal class StoryOnReply(boundReceiver: Any) : FunctionReferenceImpl(2, boundReceiver, StoryViewModel::class.java, "onReply", "onReply(Luz/vizzano/tikuvchi/domain/story/Story;Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function2<Story, kotlin.String, kotlin.Any?> {
    override final fun invoke(p0: Story, p1: kotlin.String) = (this.receiver as StoryViewModel).onReply(p0, p1)
}
