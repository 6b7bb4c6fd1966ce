/*
 * Runs the VPN service under Robolectric against real loopback sockets. A DTProtoServer or a bare
 * ServerSocket plays the far end, and the tests read the foreground notification, the broadcast
 * events and the service's log queue to follow its progress. Each test starts the service through
 * onStartCommand with profile JSON and a CDN list in the intent, then waits by polling, because
 * the tunnel connects on background threads. tearDown destroys the service and closes the server
 * after every test.
 */
package com.calvadex.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.app.Service.START_NOT_STICKY
import android.app.Service.START_STICKY
import android.os.Looper
import android.os.Parcel
import android.os.PowerManager
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import libDTProto.DTProtoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager
import unnamed.CdnEntry
import unnamed.ControlReceiver
import unnamed.EventQueue
import unnamed.HostPattern
import unnamed.PayloadRequest
import unnamed.CdnRule
import unnamed.CdnTarget
import unnamed.DefaultRule
import unnamed.HostHeaderRule
import unnamed.LineEndingRule
import unnamed.ServiceAction
import unnamed.StatusPublisher
import unnamed.TunnelConfigParser
import unnamed.VpnConfig

@RunWith(RobolectricTestRunner::class)
class DTunnelVpnServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val loopback = InetAddress.getLoopbackAddress()
    private var server: DTProtoServer? = null
    private var controller: ServiceController<DTunnelVpnService>? = null
    private val service get() = controller!!.get()

    @After
    fun tearDown() {
        // Both are optional, since some tests never start a server or a service.
        controller?.destroy()
        server?.close()
    }

    /**
     * Port 0 asks the system for a free port, and the loopback binding keeps the server local;
     * localPort tells the profile where to connect.
     */
    private fun serve(socket: ServerSocket = ServerSocket(0, 50, loopback)): Int {
        server = DTProtoServer(socket).apply { start() }
        return socket.localPort
    }

    /**
     * settings is raw text spliced in after the port, so it must begin with a comma, as the
     * payload and TLS strings do.
     */
    private fun profile(port: Int, settings: String = "") =
        """{"name":"Home","server":{"host":"127.0.0.1","port":$port$settings}}"""

    private fun startIntent(json: String, cdns: List<CdnEntry> = emptyList()) =
        Intent(app, DTunnelVpnService::class.java)
            .putExtra("vpn_config", VpnConfig(json))
            .putParcelableArrayListExtra("vpn_cdns", ArrayList(cdns))

    private fun start(intent: Intent?): Int {
        controller = Robolectric.buildService(DTunnelVpnService::class.java).create()
        return service.onStartCommand(intent, 0, 1)
    }

    private fun extra(key: String) = shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(key)?.toString()

    private fun text() = extra(Notification.EXTRA_TEXT)

    private fun events() = shadowOf(app).broadcastIntents
        .filter { it.action == StatusPublisher.ACTION_EVENT }.map { it.getStringExtra(StatusPublisher.EXTRA_EVENT) }

    /**
     * Reads a private field of the service by reflection, so renaming that field breaks these
     * tests.
     */
    private fun field(name: String) =
        DTunnelVpnService::class.java.getDeclaredField(name).apply { isAccessible = true }.get(service)

    private fun logLines() = (field("queue") as EventQueue).lines()

    /**
     * Polls every 25 ms up to 200 times, so a condition has about five seconds to become true.
     */
    private fun await(what: String, condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            Thread.sleep(25)
        }
        fail("Timed out waiting for $what")
    }

    private fun assertStopped() {
        await("stop") { shadowOf(service).isStoppedBySelf }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(ServiceAction.Stop.action)))
        assertTrue(shadowOf(service).isForegroundStopped)
        // Whatever the stop path, the last two events must be these, in this order.
        assertEquals(listOf("CleanupStarted", "CleanupFinished"), events().takeLast(2))
    }

    @Test
    fun startsTunnelThroughPayload() {
        val proxy = ServerSocket(0, 50, loopback)
        val cdns = listOf(CdnEntry("cdn1.example", "10.0.0.1", "s1"), CdnEntry("cdn2.example", "10.0.0.2", "s2"))
        // The payload takes [host] from hostHeader, [port] from the server port and [cdn] from the
        // first CDN entry.
        val payload = ""","payload":"CONNECT [host]:[port] HTTP/1.1[crlf]Host: [cdn][crlf][crlf]","hostHeader":"h.example""""
        assertEquals(START_STICKY, start(startIntent(profile(proxy.localPort, payload), cdns)))
        assertEquals("Home", extra(Notification.EXTRA_TITLE))
        assertEquals("Connecting", text())
        proxy.accept().use { peer ->
            val head = ByteArray(128).let { String(it, 0, peer.getInputStream().read(it)) }
            // Expected after the rules: h.example for [host], the proxy's port for [port],
            // cdn1.example for [cdn] and CR LF for each [crlf].
            assertEquals("CONNECT h.example:${proxy.localPort} HTTP/1.1\r\nHost: cdn1.example\r\n\r\n", head)
            // A 200 answer lets the proxy layer return, so the client can finish connecting.
            peer.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            await("connected") { text() == "Connected" }
            assertTrue(logLines().contains("[chain] Proxy answered: HTTP/1.1 200 Connection established"))
        }
        proxy.close()
    }

    @Test
    fun startsTunnelOverPlainTcpAndIgnoresSecondStart() {
        val intent = startIntent(profile(serve()))
        start(intent)
        await("connected") { text() == "Connected" }
        assertTrue(logLines().contains("[client] Connected"))
        val before = field("session")
        // A second start while a session is running returns START_STICKY and keeps the same
        // session object.
        assertEquals(START_STICKY, service.onStartCommand(intent, 0, 2))
        assertSame(before, field("session"))
    }

    private fun keys(name: String): KeyStore {
        // The file is deleted so that keytool creates a fresh keystore at that path.
        val store = File.createTempFile("tls", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        // Makes a one-day RSA key whose CN and DNS subject alternative name are both the given
        // name; waitFor blocks until keytool is done.
        ProcessBuilder(keytool, "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-dname", "CN=$name", "-ext", "SAN=dns:$name",
            "-validity", "1", "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "secret", "-keypass", "secret")
            .inheritIO().start().waitFor()
        return KeyStore.getInstance("PKCS12").apply { FileInputStream(store).use { load(it, "secret".toCharArray()) } }
    }

    /**
     * A TLS server that presents the key from the store and asks for no client certificate.
     */
    private fun tlsServer(keys: KeyStore) = SSLContext.getInstance("TLS").apply {
        init(KeyManagerFactory.getInstance("X509").apply { init(keys, "secret".toCharArray()) }.keyManagers, null, null)
    }.serverSocketFactory.createServerSocket(0, 50, loopback)

    @Test
    fun startsTunnelOverTlsWithSniOnlyWithTrustedCertificate() {
        val trusted = keys("sni.example")
        val platform = SSLContext.getDefault()
        // Only the first keystore is trusted, by making it the trust store of the default context
        // that TlsLayer reads through SSLContext.getDefault().
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply {
            init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }.trustManagers, null)
        })
        val tls = ""","sni":"sni.example","tlsVersion":"TLSv1.2""""
        try {
            // It has the same name but a different, untrusted key, so the client's handshake must
            // fail and the service must stop.
            val untrusted = tlsServer(keys("sni.example"))
            start(startIntent(profile(untrusted.localPort, tls)))
            (untrusted.accept() as SSLSocket).use { peer ->
                runCatching { peer.startHandshake() }
                assertStopped()
            }
            untrusted.close()
            val socket = tlsServer(trusted)
            start(startIntent(profile(socket.localPort, tls)))
            (socket.accept() as SSLSocket).use { peer ->
                peer.startHandshake()
                // Reads the server name the client sent, using a method of the session's
                // implementation class found by reflection.
                assertEquals("sni.example", peer.session.javaClass.getMethod("getRequestedServerName").apply { isAccessible = true }.invoke(peer.session))
                assertEquals("TLSv1.2", peer.session.protocol)
                await("connected") { text() == "Connected" }
            }
            socket.close()
        } finally {
            // Restores the platform context so that other tests keep the normal trust store.
            SSLContext.setDefault(platform)
        }
    }

    @Test
    fun refusesBadStarts() {
        // A null intent, an intent without a profile and a profile without a host each return
        // START_NOT_STICKY and stop the service.
        assertEquals(START_NOT_STICKY, start(null))
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(START_NOT_STICKY, start(Intent(app, DTunnelVpnService::class.java)))
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(START_NOT_STICKY, start(startIntent("""{"name":"Home","server":{"port":80}}""")))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun parserExplainsBadProfilesAndConfigSurvivesParcel() {
        val failures = listOf(
            "not json" to "Profile is not JSON",
            """{"server":{"host":" ","port":80}}""" to "Server host is missing",
            """{"server":{"host":"a","port":"x"}}""" to "Server port must be",
            """{"server":{"host":"a","port":70000}}""" to "Server port must be",
        )
        for ((json, message) in failures) {
            val e = runCatching { TunnelConfigParser.parse(VpnConfig(json), emptyList()) }.exceptionOrNull()
            // Only the start of each message is checked, so any wording after it may change.
            assertTrue("$json: ${e?.message}", e?.message.orEmpty().startsWith(message))
        }
        val parcel = Parcel.obtain()
        // Round-trips through a parcel to show that the JSON text survives and still parses, with
        // protocol defaulting to tcp.
        parcel.writeParcelable(VpnConfig(profile(443)), 0)
        parcel.setDataPosition(0)
        val config = parcel.readParcelable(VpnConfig::class.java.classLoader, VpnConfig::class.java)!!
        val parsed = TunnelConfigParser.parse(config, emptyList()).server
        assertEquals(443, parsed.port)
        assertEquals("tcp", parsed.protocol)
    }

    @Test
    fun stopActionAndStopBroadcastCleanUp() {
        start(startIntent(profile(serve())))
        await("connected") { text() == "Connected" }
        // The stop action returns START_NOT_STICKY, so the system does not restart the service.
        assertEquals(START_NOT_STICKY, service.onStartCommand(Intent(ServiceAction.Stop.action), 0, 2))
        assertStopped()
        await("server closed") { server!!.requests.size == 1 }

        start(startIntent(profile(serve())))
        await("connected") { text() == "Connected" }
        // Sends the same stop as a package-limited broadcast, which the registered ControlReceiver
        // handles once the main looper runs.
        app.sendBroadcast(Intent(ServiceAction.Stop.action).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertStopped()
    }

    @Test
    fun restartReplacesSession() {
        start(startIntent(profile(serve())))
        await("connected") { text() == "Connected" }
        val before = field("session")
        // A restart returns START_STICKY, swaps in a new session object and publishes Restarted.
        assertEquals(START_STICKY, service.onStartCommand(Intent(ServiceAction.Restart.action), 0, 2))
        assertNotSame(before, field("session"))
        assertEquals("Restarted", events().last())
        // Two "[client] Connected" lines show that the old session and the new one each connected
        // once.
        await("reconnected") { logLines().count { it == "[client] Connected" } == 2 && text() == "Connected" }
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun serverClosingConnectionStopsService() {
        val socket = ServerSocket(0, 50, loopback)
        start(startIntent(profile(socket.localPort)))
        // Accepting and closing at once makes the client see the server end the connection.
        socket.accept().close()
        assertStopped()
        assertTrue(logLines().contains("[client] Disconnected: Connection closed by server"))
        socket.close()
    }

    @Test
    fun refusedProxyAnswerStopsServiceAndRulesFillPayload() {
        val proxy = ServerSocket(0, 50, loopback)
        start(startIntent(profile(proxy.localPort, ""","payload":"GET / HTTP/1.1[crlf][crlf]"""")))
        // A 403 status is outside 2xx and is not 101, so the proxy layer throws and the chain
        // fails.
        proxy.accept().use { it.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".toByteArray()) }
        assertStopped()
        assertTrue(logLines().contains("[chain] Chain failed: Proxy refused: HTTP/1.1 403 Forbidden"))
        proxy.close()

        val rules = listOf(HostHeaderRule(), CdnRule(), DefaultRule, LineEndingRule())
        val request = PayloadRequest(HostPattern("[host]|[cdn]|[port][cr][lf][crlf]"), HostPattern("h"), rules,
            listOf(CdnTarget("c", "a", "s")), 8080)
        // Every rule applies once, in list order: [host] becomes h, [cdn] becomes the first
        // target's c, [port] becomes 8080, then the line-ending tokens are replaced.
        assertEquals("h|c|8080\r\n\r\n", request.render())
        // With empty host text and no targets, both tokens become empty and only the port remains.
        assertEquals("||1", PayloadRequest(HostPattern("[host]|[cdn]|[port]"), HostPattern(""), rules, emptyList(), 1).render())
    }

    @Test
    fun waitsForNetworkThenDials() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(cm)
        val network = cm.activeNetworkInfo
        // With no active network the waiter reports waiting; restoring the network lets the dial
        // go ahead on its next poll.
        connectivity.setActiveNetworkInfo(null)
        start(startIntent(profile(serve())))
        await("waiting") { text() == "Waiting for network" }
        connectivity.setActiveNetworkInfo(network)
        await("connected") { text() == "Connected" }
    }

    @Test
    fun answersStateQuery() {
        start(startIntent(profile(serve())))
        app.sendBroadcast(Intent(ControlReceiver.ACTION_QUERY_STATE).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(app).broadcastIntents.last { it.action == ControlReceiver.ACTION_STATE }
        // Right after start the state is still Connecting, since the tunnel is not up yet.
        assertEquals("Connecting", answer.getStringExtra(ControlReceiver.EXTRA_STATE))
    }

    @Test
    fun titleIsStoredProfileWithoutSession() {
        // commit() writes synchronously, so the service created next reads the stored profile
        // name.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("selected_profile", "Saved").commit()
        controller = Robolectric.buildService(DTunnelVpnService::class.java).create()
        // With no start command, the title comes from the selected_profile setting.
        assertEquals("Saved", extra(Notification.EXTRA_TITLE))
        assertEquals("Connecting", text())
    }
}
