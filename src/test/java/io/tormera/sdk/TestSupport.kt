package io.tormera.sdk

import adserver.AdServer
import android.app.Activity
import android.app.Application
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.room.Room
import androidx.startup.InitializationProvider
import app.Sdk
import app.network.ServerConfig
import app.payload.Logger
import app.payload.PayloadEnricher
import app.session.DatabaseRepository
import app.session.Session
import app.state.NetworkMonitor
import identity.IdentityModule
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The setup the job tests share: the ad-server stand-in started in-process, the SDK pointed at it
 * and initialised through [Tormera] over a connected Wi-Fi network.
 */
object TestSupport {
    const val API_KEY = "test-api-key"
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var server: AdServer

    /** Starts the stand-in and the lifecycle provider, with Wi-Fi as the active network. */
    fun startServer() {
        server = AdServer.start(0, File("stubs/adserver/data"))
        ServerConfig.baseUrl = server.apiBaseUrl()
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity()).setNetworkCapabilities(connectivity().activeNetwork, caps)
    }

    /** Starts the stand-in, initialises the SDK with the listed key, then (unless [connect] is false) tells its monitors the network is up. */
    fun initialize(connect: Boolean = true) {
        startServer()
        onIo { Tormera.initialize(app, API_KEY) }
        if (connect) network(connected = true)
    }

    /** Hands a network change to every registered network callback, as the system would. */
    fun network(connected: Boolean) {
        val cm = connectivity()
        shadowOf(cm).networkCallbacks.forEach {
            if (connected) it.onCapabilitiesChanged(cm.activeNetwork!!, cm.getNetworkCapabilities(cm.activeNetwork)!!)
            else it.onLost(cm.activeNetwork!!)
        }
    }

    /** Runs [block] off the main thread while the main looper is idled, and returns its result or throws its error. */
    fun <T> onIo(block: suspend () -> T): T {
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        waitFor("the call to end") { call.isCompleted }
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { call.await() }
    }

    /** Idles the main looper in small steps until [done] holds; fails after [seconds]. */
    fun waitFor(what: String, seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The SDK's own stores of ads, events and rewards, as [Tormera] built them. */
    fun session() = Tormera::class.java.getDeclaredField("repository").apply { isAccessible = true }.get(Tormera) as Session

    /** A second connection to the SDK's database, to read what it stored. */
    fun database(): TormeraDatabase = Room.databaseBuilder(app, TormeraDatabase::class.java, "tormera.db").build()

    fun stop() {
        if (::server.isInitialized) server.stop()
    }

    /** The SDK's stores over an in-memory database, joined as [Tormera] joins them. */
    fun memoryStores(storage: Sdk, network: NetworkMonitor, logger: Logger, identity: IdentityModule = IdentityModule(app, storage)) =
        DatabaseRepository(app, Room.inMemoryDatabaseBuilder(app, TormeraDatabase::class.java).build(), storage, identity,
            PayloadEnricher(network, storage), logger)

    /** Adds a pass-through H.264 decoder in place of the device's, so an ad's video plays. */
    fun addVideoDecoder() {
        val avc = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(false)
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        ShadowMediaCodec.addDecoder("fake.avc", ShadowMediaCodec.CodecConfig(100_000, 100_000) { i, o -> o.put(i) })
    }

    /** Taps what the user would: the first clickable node whose text starts with [text], or with no text when null. */
    fun tap(activity: Activity, text: String?) {
        fun root(view: View): ViewRootForTest? =
            view as? ViewRootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val node = root(activity.window.decorView)?.semanticsOwner?.getAllSemanticsNodes(true)?.firstOrNull { node ->
            val label = node.config.getOrNull(SemanticsProperties.Text)?.joinToString().orEmpty()
            SemanticsActions.OnClick in node.config && if (text == null) label.isEmpty() else label.startsWith(text)
        }
        node!!.config[SemanticsActions.OnClick].action!!()
    }

    private fun connectivity() = app.getSystemService(ConnectivityManager::class.java)!!
}
