/*
 * Wraps a bound ChatListViewModel as a zero-argument function whose every invoke calls
 * onNewChatDismiss on it.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnNewChatDismiss(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onNewChatDismiss", "onNewChatDismiss()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onNewChatDismiss() }
}
