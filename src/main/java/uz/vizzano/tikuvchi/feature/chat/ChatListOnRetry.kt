package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls onRetry on the bound receiver, which must be a ChatListViewModel.
 */
internal class ChatListOnRetry(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onRetry", "onRetry()V", 0), kotlin.jvm.functions.Function0<kotlin.Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onRetry() }
}
