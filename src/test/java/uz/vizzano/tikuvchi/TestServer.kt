package uz.vizzano.tikuvchi

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import uz.vizzano.tikuvchi.stub.StubServer

/** The stand-in server, in process, on the port that the app's api_base_url setting names. */
object TestServer {
    private var current: StubServer? = null

    /** Starts a server with fresh seed state, stopping the previous one. */
    fun fresh(): StubServer {
        current?.shutdown()
        val port = Uri.parse(ApplicationProvider.getApplicationContext<Context>().getString(R.string.api_base_url)).port
        return StubServer().start(port).also { current = it }
    }
}
