/*
 * Holds the outcome of loading an order: either its OrderDetail or a WorkError.
 */
package uz.vizzano.tikuvchi.domain.work

sealed interface OrderDetailResult {
    data class Success(val data: OrderDetail) : OrderDetailResult
    data class Failure(val error: WorkError) : OrderDetailResult
}
