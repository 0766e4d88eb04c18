/*
 * Wraps a bound StoryViewModel as a zero-argument function, and each invoke calls onViewerClose,
 * which is separate from onViewersClose.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

internal class StoryOnViewerClose(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, StoryViewModel::class.java, "onViewerClose", "onViewerClose()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as StoryViewModel).onViewerClose() }
}
