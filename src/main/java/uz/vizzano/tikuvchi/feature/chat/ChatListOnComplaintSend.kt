package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches Function0. A receiver that is not a ChatListViewModel fails the cast.
 */
internal class ChatListOnComplaintSend(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onComplaintSend", "onComplaintSend()V", 0), kotlin.jvm.functions.Function0<kotlin.Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onComplaintSend() }
}
