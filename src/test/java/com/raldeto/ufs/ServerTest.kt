package com.raldeto.ufs

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldeto.ufs.stubserver.StubServer
import com.raldeto.ufs.ui.account.login.LoginViewModel
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.BindException
import java.net.URL
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Base of the tests that run the app against the stand-in web services (stubs/server) on the setting's loopback
 * port. Requests run on the test thread (Rx schedulers set to trampoline); [idle] delivers what they posted to
 * the main looper. [requests] reads the stand-in's request log.
 */
abstract class ServerTest {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var server: StubServer
    lateinit var log: File

    /** The stand-in's data; a test may copy it and replace files. */
    open val data: Path = Paths.get("stubs/server/data")

    @Before
    fun startServer() {
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        log = File(folder.root, "requests.log")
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

    fun requests(): List<JsonObject> =
        if (log.exists()) log.readLines().map { JsonParser.parseString(it).asJsonObject } else emptyList()

    fun requests(path: String): List<JsonObject> = requests().filter { it["path"].asString.trimStart('/') == path.trimStart('/') }

    /** Logs in through the app's own LoginViewModel, which stores the token and the user. */
    fun login(account: String = "sales01", password: String = "ufs123") {
        LoginViewModel().login(account, password, "client-1")
        idle()
    }
}
