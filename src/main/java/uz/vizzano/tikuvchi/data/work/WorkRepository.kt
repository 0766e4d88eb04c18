package uz.vizzano.tikuvchi.data.work

import uz.vizzano.tikuvchi.domain.work.OrderDetailResult
import uz.vizzano.tikuvchi.domain.work.WorkResult
import uz.vizzano.tikuvchi.domain.work.WriteResult

/** Ishlab chiqarish ishi. */
interface WorkRepository {
    /** Kunlik ish ma'lumotlari. */
    suspend fun dailyWork(date: String? = null): WorkResult

    /** Bitta tarification uchun yozuv qo'shish. */
    suspend fun addLog(tarificationId: Int, quantity: Int): WriteResult

    /** Mavjud yozuvdagi miqdorni tahrirlash. */
    suspend fun updateLog(logId: Int, quantity: Int): WriteResult

    /** Bitta buyurtma bo'yicha ma'lumot. */
    suspend fun orderDetail(orderId: Int, date: String? = null): OrderDetailResult
}
