package uz.vizzano.tikuvchi.data.chat

import kotlinx.serialization.json.JsonObject
import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.chat.GroupMembers
import uz.vizzano.tikuvchi.domain.chat.MessagePage

/** Suhbatlar, xodimlar va xabarlar. */
interface ChatRepository {

    // --- suhbatlar ro'yxati ---

    /** Bitta turdagi suhbatlar; bo'sh bo'lmagan [query] bo'yicha filtrlanadi. */
    suspend fun chats(kind: ChatKind, query: String = ""): ChatResult<List<ChatSummary>>

    /** Xodimlarni ism bo'yicha qidirish. */
    suspend fun contacts(query: String = ""): ChatResult<List<ChatContact>>

    /** Xodim profili (employee id bo'yicha). */
    suspend fun contactProfile(employeeId: Int): ChatResult<ContactProfile>

    /** Foydalanuvchi bilan shaxsiy suhbat; bo'lmasa yaratiladi. */
    suspend fun openPersonalChat(userId: Int): ChatResult<ChatSummary>

    /** Anonim murojaat yuborish; murojaatlar suhbati qaytadi. */
    suspend fun sendComplaint(text: String): ChatResult<ChatSummary>

    /** Foydalanuvchini bloklaganmanmi. */
    suspend fun isBlocked(userId: Int): ChatResult<Boolean>

    /** Bloklash; javob — yangi holat (true). */
    suspend fun block(userId: Int): ChatResult<Boolean>

    /** Blokdan chiqarish; javob — yangi holat (false). */
    suspend fun unblock(userId: Int): ChatResult<Boolean>

    // --- xabarlar (suhbat) ---

    /** Tarix sahifasi (eskidan yangiga): eng yangilari yoki [beforeId] dan oldingilari. */
    suspend fun messages(chatId: Int, beforeId: Int? = null): ChatResult<MessagePage>

    /** Matnli xabar; [replyToId] — javob, [storyId] — story'ga javob (xabar storyRef oladi). */
    suspend fun sendMessage(chatId: Int, text: String, replyToId: Int? = null, storyId: Int? = null): ChatResult<ChatMessage>

    suspend fun editMessage(messageId: Int, text: String): ChatResult<ChatMessage>

    suspend fun deleteMessage(messageId: Int): ChatResult<Unit>

    /** Reaksiya qo'shish; javob — yangilangan xabar. */
    suspend fun react(messageId: Int, emoji: String): ChatResult<ChatMessage>

    /** O'z reaksiyasini olib tashlash; javob — yangilangan xabar. */
    suspend fun removeReaction(messageId: Int, emoji: String): ChatResult<ChatMessage>

    /** Xabarni [chatId] suhbatiga ko'chirish; javob — nusxa. */
    suspend fun forwardMessage(messageId: Int, chatId: Int): ChatResult<ChatMessage>

    /** Suhbatdagi boshqalarning xabarlarini o'qildi deb belgilash. */
    suspend fun markRead(chatId: Int): ChatResult<Unit>

    /** Guruh a'zolari ([query] bo'yicha), jami soni va mening huquqlarim. */
    suspend fun groupMembers(chatId: Int, query: String = ""): ChatResult<GroupMembers>

    /** Websocket hodisasidagi xabar (message.sent / message.updated); o'qib bo'lmasa null. */
    suspend fun messageOf(data: JsonObject): ChatMessage?
}
