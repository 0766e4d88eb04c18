/*
 * Animation durations as compile-time Int constants in milliseconds, rising from 80 to 280.
 */
package uz.vizzano.tikuvchi.ui.theme

/**
 * Motion durations in milliseconds.
 */
object Motion {
    const val instantMs: Int = 80
    const val fastMs: Int    = 140
    const val normalMs: Int  = 200
    const val slowMs: Int    = 280
}
