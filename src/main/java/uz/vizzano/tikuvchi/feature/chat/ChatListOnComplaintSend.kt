package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls onComplaintSend. A receiver that is not a ChatListViewModel fails the cast.
 */
internal class ChatListOnComplaintSend(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onComplaintSend", "onComplaintSend()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onComplaintSend() }
}
