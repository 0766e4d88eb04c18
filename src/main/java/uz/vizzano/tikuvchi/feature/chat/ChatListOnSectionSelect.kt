package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the chosen ChatSection unchanged. The descriptor must name the ChatSection type in this
 * package.
 */
internal class ChatListOnSectionSelect(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onSectionSelect", "onSectionSelect(Luz/vizzano/tikuvchi/feature/chat/ChatSection;)V", 0), kotlin.jvm.functions.Function1<ChatSection, kotlin.Any?> {
    override final fun invoke(p0: ChatSection) = (this.receiver as ChatListViewModel).onSectionSelect(p0)
}
