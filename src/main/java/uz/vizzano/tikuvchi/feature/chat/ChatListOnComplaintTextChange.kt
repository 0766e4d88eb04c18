package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each edit's full text goes to onComplaintTextChange on the bound ChatListViewModel.
 */
internal class ChatListOnComplaintTextChange(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onComplaintTextChange", "onComplaintTextChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override final fun invoke(text: String) = (this.receiver as ChatListViewModel).onComplaintTextChange(text)
}
