package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.chat.ChatContact

/**
 * Takes the ChatContact to open. The descriptor names the domain.chat package, so moving
 * ChatContact means updating it.
 */
internal class ChatListOnContactProfileOpen(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onContactProfileOpen", "onContactProfileOpen(Luz/vizzano/tikuvchi/domain/chat/ChatContact;)V", 0), kotlin.jvm.functions.Function1<ChatContact, kotlin.Any?> {
    override final fun invoke(p0: ChatContact) = (this.receiver as ChatListViewModel).onContactProfileOpen(p0)
}
