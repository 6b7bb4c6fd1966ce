/*
 * Starts DTunnelVpnService under Robolectric against a local DTProtoServer, using settings from a
 * JSON profile. The profile's "server.port" sets the loopback port the server binds. The optional
 * "cdns" array becomes CdnEntry values, and these go into the start intent with the whole profile.
 * The run then watches the foreground notification for a while and sends the stop action. Last, it
 * prints the service's event queue, the request heads the server saw, and whether the service
 * stopped itself and removed its notification.
 */
package com.calvadex.service

import android.app.Notification
import android.content.Intent
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import libDTProto.DTProtoServer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CdnEntry
import unnamed.EventQueue
import unnamed.ServiceAction
import unnamed.VpnConfig

/**
 * The start: plays the host's part (Android's, here Robolectric's) for the service. Not part of the
 * test suite. Run: mvn -B -q test -Dtest=ServiceRunner -Dprofile=sample-profile.json
 */
@RunWith(RobolectricTestRunner::class)
class ServiceRunner {
    @Test
    fun run() {
        val profile = JSONObject(File(System.getProperty("profile", "sample-profile.json")).readText())
        val port = profile.getJSONObject("server").getInt("port")
        // Binding to the loopback address with a backlog of 50 keeps the listener off other
        // interfaces; apply { start() } hands back a server already accepting.
        val server = DTProtoServer(ServerSocket(port, 50, InetAddress.getLoopbackAddress())).apply { start() }
        val list = profile.optJSONArray("cdns")
        // A profile without "cdns" gives length 0, so the map never runs and list!! is never
        // reached on a null array.
        val cdns = ArrayList((0 until (list?.length() ?: 0)).map {
            list!!.getJSONObject(it).run { CdnEntry(getString("domain"), getString("address"), getString("sni")) }
        })
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(DTunnelVpnService::class.java).create().get()
        // Start id 1 here and 2 for the stop below, each with no flags.
        service.onStartCommand(
            Intent(app, DTunnelVpnService::class.java)
                .putExtra("vpn_config", VpnConfig(profile.toString()))
                .putParcelableArrayListExtra("vpn_cdns", cdns),
            0, 1
        )
        var shown = ""
        // 60 polls 50 ms apart give roughly three seconds; shown keeps the last text so only
        // changes print, and no notification prints as "null: null".
        repeat(60) {
            val extras = shadowOf(service).lastForegroundNotification?.extras
            val now = "${extras?.getCharSequence(Notification.EXTRA_TITLE)}: ${extras?.getCharSequence(Notification.EXTRA_TEXT)}"
            if (now != shown) println("Notification: $now")
            shown = now
            Thread.sleep(50)
        }
        service.onStartCommand(Intent(ServiceAction.Stop.action), 0, 2)
        // queue is read by reflection, so renaming that field fails here at run time with
        // NoSuchFieldException, not at compile time.
        val queue = DTunnelVpnService::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(service)
        (queue as EventQueue).lines().forEach { println("Event: $it") }
        server.requests.forEach { println("Server received: ${it.trim()}") }
        println("Stopped: ${shadowOf(service).isStoppedBySelf}; notification removed: ${shadowOf(service).isForegroundStopped}")
        // Closing the socket makes accept throw, which ends DTProtoServer's accept loop.
        server.close()
    }
}
