/*
 * Names the two tabs of the order detail screen, Today and History.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

enum class DetailTab { Today, History }
