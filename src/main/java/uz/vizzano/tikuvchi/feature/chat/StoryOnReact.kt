package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Arity 2. p0 is the story, and p1 is the string passed unchanged as the second argument to
 * onReact.
 */
internal class StoryOnReact(boundReceiver: Any) : FunctionReferenceImpl(2, boundReceiver, StoryViewModel::class.java, "onReact", "onReact(Luz/vizzano/tikuvchi/domain/story/Story;Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function2<Story, kotlin.String, kotlin.Any?> {
    override final fun invoke(p0: Story, p1: kotlin.String) = (this.receiver as StoryViewModel).onReact(p0, p1)
}
