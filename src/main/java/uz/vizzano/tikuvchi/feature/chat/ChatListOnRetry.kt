/*
 * Wraps a bound ChatListViewModel as a zero-argument function, and each invoke calls onRetry on
 * it.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnRetry(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onRetry", "onRetry()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onRetry() }
}
