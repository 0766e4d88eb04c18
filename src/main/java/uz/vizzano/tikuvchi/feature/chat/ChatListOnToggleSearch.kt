/*
 * Wraps a bound ChatListViewModel as a zero-argument function, and each invoke calls
 * onToggleSearch on it with no arguments.
 */
package uz.vizzano.tikuvchi.feature.chat

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChatListOnToggleSearch(boundReceiver: Any) : FunctionReferenceImpl(0, boundReceiver, ChatListViewModel::class.java, "onToggleSearch", "onToggleSearch()V", 0), Function0<Any?> {
    override final fun invoke() { (this.receiver as ChatListViewModel).onToggleSearch() }
}
