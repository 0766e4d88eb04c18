package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the chosen ChatSection unchanged. The signature must name the ChatSection type in this
 * package.
 */
internal class ChatListOnSectionSelect(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onSectionSelect", "onSectionSelect(Luz/vizzano/tikuvchi/feature/chat/ChatSection;)V", 0), Function1<ChatSection, Any?> {
    override final fun invoke(section: ChatSection) = (this.receiver as ChatListViewModel).onSectionSelect(section)
}
