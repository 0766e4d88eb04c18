/*
 * Wraps a bound StoryViewModel as a zero-argument function, and each invoke calls onViewersClose,
 * which is separate from onViewerClose.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

internal class StoryOnViewersClose(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, StoryViewModel::class.java, "onViewersClose", "onViewersClose()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as StoryViewModel).onViewersClose() }
}
