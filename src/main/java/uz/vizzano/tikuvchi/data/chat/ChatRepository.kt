package uz.vizzano.tikuvchi.data.chat

import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.domain.chat.ContactProfile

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
}
