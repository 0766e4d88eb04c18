package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import uz.vizzano.tikuvchi.domain.chat.ChatContact

/**
 * Takes the ChatContact to open. The signature names the domain.chat package, so moving
 * ChatContact means updating it.
 */
internal class ChatListOnContactProfileOpen(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onContactProfileOpen", "onContactProfileOpen(Luz/vizzano/tikuvchi/domain/chat/ChatContact;)V", 0), Function1<ChatContact, Any?> {
    override final fun invoke(contact: ChatContact) = (this.receiver as ChatListViewModel).onContactProfileOpen(contact)
}
