/*
 * Wraps a bound ChatListViewModel as a zero-argument function, and each invoke calls
 * onNewComplaintDismiss, while a receiver of another type fails the cast.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnNewComplaintDismiss(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onNewComplaintDismiss", "onNewComplaintDismiss()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onNewComplaintDismiss() }
}
