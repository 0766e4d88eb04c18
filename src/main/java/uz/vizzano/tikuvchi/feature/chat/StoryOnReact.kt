package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Passes the story and the picked emoji unchanged to onReact on the bound StoryViewModel.
 */
internal class StoryOnReact(boundReceiver: Any) : FunctionReferenceImpl(2, boundReceiver, StoryViewModel::class.java, "onReact", "onReact(Luz/vizzano/tikuvchi/domain/story/Story;Ljava/lang/String;)V", 0), Function2<Story, String, Any?> {
    override final fun invoke(story: Story, emoji: String) = (this.receiver as StoryViewModel).onReact(story, emoji)
}
