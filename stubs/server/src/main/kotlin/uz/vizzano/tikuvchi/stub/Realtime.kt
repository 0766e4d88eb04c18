package uz.vizzano.tikuvchi.stub

import kotlinx.serialization.json.JsonElement

/** The Reverb websocket (Pusher protocol). */
class Realtime(private val server: StubServer) {
    /** Sends [event] with [data] to every socket subscribed to [channel]. */
    fun broadcast(channel: String, event: String, data: JsonElement) {
    }
}
