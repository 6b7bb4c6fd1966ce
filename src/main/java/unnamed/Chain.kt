/*
 * Opens a tunnel as a stack of sockets. ChainBuilder pairs each ChainLayer with a Hop by index,
 * and ChainConnection opens them from first to last, each layer building on the socket below, for
 * example a protected TCP socket, then TLS, then an HTTP proxy request. Every socket goes into a
 * shared StreamRegistry, so a failure or a close() closes them all at once. ConnectionRef holds
 * the current connection for dials made later.
 */
package unnamed

import android.net.VpnService
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

class ServerAddress(val host: String, val port: Int)

object Encodings {
    val DEFAULT: Charset = Charsets.UTF_8
}

class HostPattern(val text: String, val encoding: Charset = Encodings.DEFAULT)

/** What one layer of the chain connects to: a ServerAddress, a HostPattern or a PayloadRequest. */
class Hop(val target: Any)

/** Shared by every layer: how long a connect, a handshake or a proxy answer may take. */
class ChainSettings(val timeoutSeconds: Int) {
    /**
     * Seconds become the milliseconds that socket APIs take, so 30 gives 30000.
     */
    val timeoutMillis get() = timeoutSeconds * 1000
}

/** The sockets that a connection opened, so that closing it closes them all. */
class StreamRegistry {
    private val sockets = CopyOnWriteArrayList<Socket>()

    /**
     * addIfAbsent registers a socket only once when two layers return the same one, as the proxy
     * layer returns the socket below it.
     */
    fun add(socket: Socket) = sockets.addIfAbsent(socket)

    fun closeAll() {
        for (socket in sockets) runCatching { socket.close() }
        sockets.clear()
    }
}

interface ChainLayer {
    /** Opens [hop] on top of [below], the socket of the layer before (null for the first). */
    fun open(hop: Hop, below: Socket?): Socket
}

class ChainBuilder(private val streams: StreamRegistry, private val logger: EventLogger, private val settings: ChainSettings) {
    /**
     * Layer i is opened with hop i, so both lists must be filled in the same order; too few hops
     * throws IndexOutOfBoundsException.
     */
    val layers = ArrayList<ChainLayer>()
    val hops = ArrayList<Hop>()

    fun build() = ChainConnection(layers.toList(), hops.toList(), streams, logger)
}

class ChainConnection(
    private val layers: List<ChainLayer>,
    private val hops: List<Hop>,
    private val streams: StreamRegistry,
    private val logger: EventLogger,
) {
    /**
     * Volatile so that a close() from another thread is seen by an open() in progress.
     */
    @Volatile var closed = false
        private set

    fun open(): Socket {
        var socket: Socket? = null
        try {
            // The check after each layer lets a close() during a slow connect or handshake stop
            // the chain at the next step.
            layers.forEachIndexed { i, layer ->
                socket = layer.open(hops[i], socket).also { streams.add(it) }
                if (closed) throw IOException("Connection closed")
            }
        } catch (e: Exception) {
            logger.log("Chain failed: ${e.message}")
            // Closes every socket registered so far before the failure is rethrown.
            streams.closeAll()
            throw e
        }
        return socket ?: throw IOException("Chain has no layers")
    }

    fun close() {
        closed = true
        streams.closeAll()
    }
}

class ConnectionRef {
    @Volatile var connection: ChainConnection? = null

    fun current(): ChainConnection {
        val c = connection ?: throw IOException("No connection")
        if (c.closed) throw IOException("Connection closed")
        return c
    }
}

class NetworkBinder(private val protect: (Socket) -> Boolean) {
    fun bind(socket: Socket) = protect(socket)
}

/** Creates sockets that bypass the VPN. */
class ProtectedSocketFactory(private val binder: NetworkBinder) {
    fun create(): Socket {
        val socket = Socket()
        // Protection happens before any connect; on failure the socket is closed and the caller
        // gets an IOException.
        if (!binder.bind(socket)) {
            socket.close()
            throw IOException("Socket could not be protected")
        }
        return socket
    }
}

class VpnSocketProtector(private val service: VpnService) {
    fun protect(socket: Socket) = service.protect(socket)
}

/** Connects a socket from the factory, which has already protected it; the protector is held, not called again. */
class TcpLayer(
    private val protector: VpnSocketProtector,
    private val socketFactory: ProtectedSocketFactory,
    private val settings: ChainSettings,
) : ChainLayer {
    override fun open(hop: Hop, below: Socket?): Socket {
        val address = hop.target as ServerAddress
        val socket = socketFactory.create()
        socket.connect(InetSocketAddress(address.host, address.port), settings.timeoutMillis)
        return socket
    }
}

class TlsSettings(val version: String, val logger: EventLogger)

/** TLS over the socket below, with the hop's text as SNI; the certificate must be trusted and name the SNI. */
class TlsLayer(private val tls: TlsSettings, private val settings: ChainSettings) : ChainLayer {
    override fun open(hop: Hop, below: Socket?): Socket {
        val sni = (hop.target as HostPattern).text
        val context = SSLContext.getDefault()
        // The hop text is passed as the host, which JSSE sends as SNI and checks against the
        // certificate; autoClose true makes closing this socket close the one below.
        val socket = context.socketFactory.createSocket(below, sni, below!!.port, true) as SSLSocket
        socket.sslParameters = socket.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
        socket.enabledProtocols = arrayOf(tls.version)
        // The timeout bounds only the handshake and is cleared afterwards, so an idle tunnel is
        // not cut off.
        socket.soTimeout = settings.timeoutMillis
        socket.startHandshake()
        socket.soTimeout = 0
        tls.logger.log("TLS ${socket.session.protocol} with SNI $sni")
        return socket
    }
}

/** Writes the payload and goes on after a 2xx or 101 answer. */
class HttpProxyLayer(
    private val streams: StreamRegistry,
    private val logger: EventLogger,
    private val settings: ChainSettings,
) : ChainLayer {
    override fun open(hop: Hop, below: Socket?): Socket {
        val request = hop.target as PayloadRequest
        // Writes over the socket below and returns that same socket, so the proxy adds no socket
        // of its own.
        val socket = below!!
        socket.getOutputStream().apply {
            write(request.render().toByteArray(request.payload.encoding))
            flush()
        }
        socket.soTimeout = settings.timeoutMillis
        val head = StringBuilder()
        val input = socket.getInputStream()
        // Reads one byte at a time up to the blank line, so no tunnel bytes after the answer head
        // are consumed.
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b == -1) break
            head.append(b.toChar())
        }
        socket.soTimeout = 0
        val status = head.lineSequence().first()
        // The second word of the status line is the code: "HTTP/1.1 200 Connection established"
        // gives 200, while an empty or malformed line gives null.
        val code = status.split(" ").getOrNull(1)?.toIntOrNull()
        if (code == null || (code !in 200..299 && code != 101)) {
            throw IOException("Proxy refused: $status")
        }
        logger.log("Proxy answered: $status")
        return socket
    }
}
