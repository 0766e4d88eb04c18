/*
 * Wraps a bound ChatListViewModel as a one-argument function that passes each contact search query
 * string unchanged to onContactQueryChange.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnContactQueryChange(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onContactQueryChange", "onContactQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override final fun invoke(query: String) = (this.receiver as ChatListViewModel).onContactQueryChange(query)
}
