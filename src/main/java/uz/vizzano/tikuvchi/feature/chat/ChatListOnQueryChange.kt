/*
 * Wraps a bound ChatListViewModel as a one-argument function that passes each query string
 * unchanged to onQueryChange, which is separate from onContactQueryChange.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnQueryChange(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, ChatListViewModel::class.java, "onQueryChange", "onQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override final fun invoke(query: String) = (this.receiver as ChatListViewModel).onQueryChange(query)
}
