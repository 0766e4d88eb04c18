/*
 * Wraps a bound ChatListViewModel as a zero-argument function, and each invoke calls
 * onContactProfileDismiss on it and nothing else.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnContactProfileDismiss(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onContactProfileDismiss", "onContactProfileDismiss()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onContactProfileDismiss() }
}
