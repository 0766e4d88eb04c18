/*
 * Wraps a bound StoryViewModel as a zero-argument function, and each invoke calls onReplySentShown
 * on it without any Story or text.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.feature.story.StoryViewModel

internal class StoryOnReplySentShown(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, StoryViewModel::class.java, "onReplySentShown", "onReplySentShown()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as StoryViewModel).onReplySentShown() }
}
