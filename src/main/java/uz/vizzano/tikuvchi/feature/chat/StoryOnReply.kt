package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Passes the story and the reply text, in that order, to onReply on the bound StoryViewModel.
 */
internal class StoryOnReply(boundReceiver: Any) : FunctionReferenceImpl(2, boundReceiver, StoryViewModel::class.java, "onReply", "onReply(Luz/vizzano/tikuvchi/domain/story/Story;Ljava/lang/String;)V", 0), Function2<Story, String, Any?> {
    override final fun invoke(story: Story, text: String) = (this.receiver as StoryViewModel).onReply(story, text)
}
