package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the contact search text unchanged. This is a separate handler from the chat list query.
 */
internal class ChatListOnContactQueryChange(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onContactQueryChange", "onContactQueryChange(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<kotlin.String, kotlin.Any?> {
    override final fun invoke(p0: kotlin.String) = (this.receiver as ChatListViewModel).onContactQueryChange(p0)
}
