package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches Function0. The cast throws if the reference is constructed with another
 * receiver.
 */
internal class ChatListOnNewComplaintOpen(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onNewComplaintOpen", "onNewComplaintOpen()V", 0), kotlin.jvm.functions.Function0<kotlin.Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onNewComplaintOpen() }
}
