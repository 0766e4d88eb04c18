package uz.vizzano.tikuvchi.core.push

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Ilova oldinda turganda kelgan pushlarni ekranlarga uzatadi (masalan, QC xatosida nuqsonlar
 * qayta yuklanadi). Hech kim tinglamayotgan paytdagi hodisalar saqlanmaydi.
 */
@Singleton
class PushEventBus @Inject constructor() {
    private val _events = MutableSharedFlow<PushEvent>(extraBufferCapacity = 16)
    val events: Flow<PushEvent> = _events.asSharedFlow()

    /** Istalgan oqimdan chaqirish mumkin; bufer to'lsa hodisa tashlab yuboriladi. */
    fun emit(event: PushEvent) {
        _events.tryEmit(event)
    }
}
