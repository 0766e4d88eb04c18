/*
 * Wraps a bound ChatListViewModel as a zero-argument function whose every invoke calls
 * onNewChatOpen on it.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnNewChatOpen(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onNewChatOpen", "onNewChatOpen()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onNewChatOpen() }
}
