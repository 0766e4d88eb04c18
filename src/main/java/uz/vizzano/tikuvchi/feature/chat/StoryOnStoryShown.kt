package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

/**
 * Passes the story now on screen to onStoryShown. The signature string naming Story must match
 * onStoryShown's parameter, or reflection and the real method disagree.
 */
internal class StoryOnStoryShown(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, StoryViewModel::class.java, "onStoryShown", "onStoryShown(Luz/vizzano/tikuvchi/domain/story/Story;)V", 0), Function1<Story, Any?> {
    override final fun invoke(story: Story) = (this.receiver as StoryViewModel).onStoryShown(story)
}
