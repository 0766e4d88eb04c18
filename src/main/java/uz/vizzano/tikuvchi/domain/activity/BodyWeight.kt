package uz.vizzano.tikuvchi.domain.activity

import kotlin.jvm.JvmInline

/** Body weight in kilograms. */
@JvmInline
value class BodyWeight(val kg: Int) {
    companion object {
        /**
         * Allowed kilograms, 30 to 200 inclusive; the constructor does not check it.
         */
        val range = 30..200
    }
}
