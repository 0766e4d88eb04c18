/*
 * Wraps a bound StoryViewModel as a one-argument function that passes the chosen Story unchanged
 * to onViewersOpen.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

internal class StoryOnViewersOpen(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, StoryViewModel::class.java, "onViewersOpen", "onViewersOpen(Luz/vizzano/tikuvchi/domain/story/Story;)V", 0), Function1<Story, Any?> {
    /**
     * The cast throws if the receiver is not a StoryViewModel.
     */
    override final fun invoke(story: Story) = (this.receiver as StoryViewModel).onViewersOpen(story)
}
