/*
 * Adapts the LibDTProto client's callbacks to the service. Log lines go into one shared
 * EventQueue, statuses and errors are passed on unless the session is stopping, and dials wait for
 * a usable network before opening the current connection chain. Most classes take a shouldStop
 * function, read on every call, so a session being torn down stops reporting and dialing.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.io.IOException
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import libDTProto.LibDTProto

class ClassLogger(type: Class<*>) {
    val tag: String = type.simpleName
}

/** The service's log lines, in the order they were added. */
class EventQueue {
    /**
     * Copy-on-write, so threads can add while lines() copies a snapshot.
     */
    private val lines = CopyOnWriteArrayList<String>()

    fun add(line: String) = lines.add(line)

    fun lines(): List<String> = lines.toList()
}

/** Log lines of the connection chain. */
class EventLogger(private val queue: EventQueue) {
    /**
     * The prefix marks the source in the shared queue, as in "[chain] Chain failed: ...".
     */
    fun log(message: String) = queue.add("[chain] $message")
}

/** Log lines of the DTProto client. */
class LogSink(private val queue: EventQueue) {
    fun write(line: String) = queue.add("[client] $line")
}

class LogCallback(private val sink: LogSink) : LibDTProto.LogWriter {
    override fun log(line: String) {
        sink.write(line)
    }
}

class StatusListener(
    private val shouldStop: () -> Boolean,
    private val session: TunnelSession,
    private val onStatus: (String) -> Unit,
) {
    fun onStatus(status: String) {
        // Drops a status while no connection has been set for the session.
        if (!shouldStop() && session.connectionRef.connection != null) onStatus.invoke(status)
    }
}

/** Hands the client's status on; with [repeatSame] false, a status equal to the last one is dropped. */
class StatusCallback(
    private val shouldStop: () -> Boolean,
    private val listener: StatusListener,
    private val repeatSame: Boolean,
) : LibDTProto.StatusReporter {
    /**
     * Volatile so that a status reported on any thread is compared with the latest one stored.
     */
    @Volatile private var last: String? = null

    override fun onStatus(status: String) {
        // A status dropped while stopping is not stored as the last one.
        if (shouldStop() || (!repeatSame && status == last)) return
        last = status
        listener.onStatus(status)
    }
}

/** An error from the client stops the service, unless its session should stop anyway. */
class ErrorHandler(private val shouldStop: () -> Boolean, private val onClosed: () -> Unit) {
    fun onError(message: String) {
        Log.e(TAG, "Client error: $message")
        // While the session is already stopping, the error is only logged.
        if (!shouldStop()) onClosed()
    }

    companion object {
        private const val TAG = "ErrorHandler"

        @JvmStatic
        fun handle(e: Throwable) {
            Log.e(TAG, e.toString(), e)
        }
    }
}

class ErrorCallback(private val handler: ErrorHandler) : LibDTProto.ErrorReporter {
    override fun onError(message: String) = handler.onError(message)
}

class ProtectCallback(private val protectFd: (Long) -> Boolean) : LibDTProto.SocketProtector {
    override fun protect(fd: Long) = protectFd(fd)
}

/** Dials for the client: waits for a network, then opens the session's connection chain. */
class TcpDialer(
    private val shouldStop: () -> Boolean,
    private val currentConnection: () -> ChainConnection,
    private val networkGate: NetworkGate,
) : LibDTProto.Dialer {
    override fun dial(): Socket {
        // Blocks the thread calling dial() until a network is usable or the session stops.
        networkGate.await()
        if (shouldStop()) throw IOException("Session stopped")
        return currentConnection().open()
    }
}

class ConnectivityWrapper(private val cm: ConnectivityManager?) {
    /**
     * A missing ConnectivityManager or no active network gives null, which NetworkWaiter treats as
     * not usable.
     */
    fun activeCapabilities(): NetworkCapabilities? = cm?.activeNetwork?.let { cm.getNetworkCapabilities(it) }
}

fun interface NetworkPolicy {
    fun isUsable(capabilities: NetworkCapabilities): Boolean

    companion object {
        /** Any active network that is not a VPN. */
        val DEFAULT = NetworkPolicy { !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) }
    }
}

class NetworkWaiter(
    private val connectivity: ConnectivityWrapper,
    private val policy: NetworkPolicy,
    private val intervalMillis: Long,
) {
    /** Returns true once a usable network is there, false when [shouldStop] says so first. */
    fun await(onWaiting: () -> Unit, shouldStop: () -> Boolean): Boolean {
        var waiting = false
        // Polls rather than waiting for callbacks: the active network is checked again every
        // intervalMillis.
        while (!shouldStop()) {
            val capabilities = connectivity.activeCapabilities()
            if (capabilities != null && policy.isUsable(capabilities)) return true
            // onWaiting fires once per await call, on the first failed check, for example to show
            // a waiting status.
            if (!waiting) onWaiting()
            waiting = true
            Thread.sleep(intervalMillis)
        }
        return false
    }
}

class NetworkGate(
    private val waiter: NetworkWaiter,
    private val onWaiting: () -> Unit,
    private val shouldStop: () -> Boolean,
) {
    fun await() {
        // false means the session stopped first; it becomes an IOException for the dialer.
        if (!waiter.await(onWaiting, shouldStop)) throw IOException("Session stopped")
    }
}
