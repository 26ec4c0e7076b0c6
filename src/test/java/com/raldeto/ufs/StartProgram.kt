package com.raldeto.ufs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.raldeto.ufs.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL
import java.nio.file.Paths

/**
 * Starts the program as Android does, under Robolectric as its host: the stand-in web services with their seed
 * data, then App and the launcher activity (SplashActivity), and saves what the screen shows to
 * target/screenshot.png. Left out of `mvn test`; run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @Test
    fun start() {
        val port = URL(App.getString(R.string.api_base_url)).port
        val server = StubServer(port, Paths.get("stubs/server/data"), Paths.get("target/requests.log")).start()
        try {
            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("${activity.javaClass.simpleName} shown; screenshot: target/screenshot.png")
        } finally {
            server.stop()
        }
    }
}
