package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each edit's full text goes to onComplaintTextChange. Arity 1 matches a Function1 of String.
 */
internal class ChatListOnComplaintTextChange(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onComplaintTextChange", "onComplaintTextChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<kotlin.String, kotlin.Any?> {
    override final fun invoke(p0: kotlin.String) = (this.receiver as ChatListViewModel).onComplaintTextChange(p0)
}
