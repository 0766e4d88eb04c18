package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls onNewComplaintOpen. The cast throws if the reference is constructed with another
 * receiver.
 */
internal class ChatListOnNewComplaintOpen(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onNewComplaintOpen", "onNewComplaintOpen()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onNewComplaintOpen() }
}
