package com.raldeto.ufs

import android.os.Looper
import com.google.android.exoplayer2.Player
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldeto.ufs.stubserver.StubServer
import com.raldeto.ufs.ui.account.login.LoginViewModel
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.BindException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** Answers ("METHOD path" to data, as JSON) a test lays over the stand-in's seed data. */
@Retention(AnnotationRetention.RUNTIME)
annotation class Serve(val routes: String)

/**
 * Base of the tests that run the app against the stand-in web services (stubs/server) on the setting's loopback
 * port. Requests run on the test thread (Rx schedulers set to trampoline); [idle] delivers what they posted to
 * the main looper. [requests] reads the stand-in's request log; [serveFile] lays a file under its files/.
 */
abstract class ServerTest {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var server: StubServer
    lateinit var log: File

    private var routes: String? = null

    @get:Rule
    val serveRule = object : TestWatcher() {
        override fun starting(description: Description) {
            routes = description.getAnnotation(Serve::class.java)?.routes
        }
    }

    /** The stand-in's data, with the test's [Serve] answers laid over it; a test may copy it and replace files. */
    open val data: Path by lazy {
        routes?.let {
            val dir = folder.newFolder("data")
            File("stubs/server/data").copyRecursively(dir)
            File(dir, "api/zz-test.json").writeText(it)
            dir.toPath()
        } ?: Paths.get("stubs/server/data")
    }

    @Before
    fun startServer() {
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        log = File(folder.root, "requests.log")
        serve(data)
    }

    /** Starts the stand-in on [data], logging to [log]. */
    fun serve(data: Path) {
        server = StubServer(URL(App.getString(R.string.api_base_url)).port, data, log.toPath())
        // Another test run on this machine may hold the setting's port for a while: wait for it.
        val until = System.currentTimeMillis() + 180_000
        while (true) {
            try {
                server.start()
                break
            } catch (e: BindException) {
                if (System.currentTimeMillis() > until) throw e
                Thread.sleep(200)
            }
        }
    }

    @After
    fun stopServer() {
        server.stop()
        // Ends the timers that a test's screens left running, so they write nothing into the next test's app.
        Schedulers.shutdown()
        Schedulers.start()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for work on real threads (20 s at most), and asserts it. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(done())
    }

    /** A file the stand-in serves under files/. */
    fun serveFile(name: String, bytes: ByteArray) =
        File(folder.root, "uploads").apply { mkdirs() }.resolve(name).writeBytes(bytes)

    /**
     * A WAV of [seconds] of 8 kHz mono A-law. Robolectric has no decoder for it, so the player plays it with
     * no renderer, on its own clock: the looper's. (Raw PCM would go into Robolectric's AudioTrack at once and
     * end as it starts.)
     */
    fun aLawWav(seconds: Int): ByteArray {
        val size = seconds * 8000
        return ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(6).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(size).array()
    }

    /**
     * Plays [player] on the main looper's clock until it is playing at [positionMs] or past it, 100 ms a step, each
     * step waiting (half a second at most) for the playback thread to move on; then holds the clock, so the position
     * stays, while the app's own threads work, until [done] (20 s at most).
     */
    fun play(player: Player, positionMs: Long, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val until = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < until) {
            val at = player.currentPosition
            if (player.playbackState != Player.STATE_READY) looper.idleFor(Duration.ofMillis(10))
            else if (at < positionMs) {
                looper.idleFor(Duration.ofMillis(100))
                val step = System.currentTimeMillis() + 500
                while (player.currentPosition == at && player.playbackState == Player.STATE_READY &&
                    System.currentTimeMillis() < step) Thread.sleep(1)
            } else looper.idle()
            Thread.sleep(10)
        }
    }

    fun requests(): List<JsonObject> =
        if (log.exists()) log.readLines().map { JsonParser.parseString(it).asJsonObject } else emptyList()

    fun requests(path: String): List<JsonObject> = requests().filter { it["path"].asString.trimStart('/') == path.trimStart('/') }

    /** Logs in through the app's own LoginViewModel, which stores the token and the user. */
    fun login(account: String = "sales01", password: String = "ufs123") {
        LoginViewModel().login(account, password, "client-1")
        idle()
    }
}
