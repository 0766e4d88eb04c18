/*
 * Wraps a bound StoryViewModel as a one-argument function that passes each Story unchanged to
 * onDelete, and its signature string names domain.story.Story.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

internal class StoryOnDelete(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, StoryViewModel::class.java, "onDelete", "onDelete(Luz/vizzano/tikuvchi/domain/story/Story;)V", 0), Function1<Story, Any?> {
    override final fun invoke(story: Story) = (this.receiver as StoryViewModel).onDelete(story)
}
