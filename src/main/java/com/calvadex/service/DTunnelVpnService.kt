/*
 * Runs an Android VPN service that turns a parcelled config into a tunnel session and starts a
 * protocol client on a background executor. onStartCommand parses the intent extras and bumps a
 * generation counter under the state lock. createSession then assembles a connection chain (TCP,
 * optional TLS, optional HTTP payload hop) and a LibDTProto client, and startClient hands that
 * client to the executor. Every callback given to the client checks shouldStop, which turns true
 * once cleanup begins or a newer generation exists, so work from a replaced session winds down by
 * itself. cleanup releases the connection, client, wake lock, control receiver and notification.
 */
package com.calvadex.service

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Parcelable
import android.os.PowerManager
import android.util.Log
import java.net.Socket
import java.util.ArrayList
import java.util.concurrent.RejectedExecutionException
import libDTProto.DTProtoClientConfig
import libDTProto.LibDTProto
import unnamed.CdnEntry
import unnamed.CdnRule
import unnamed.CdnTarget
import unnamed.ChainBuilder
import unnamed.ChainSettings
import unnamed.ClassLogger
import unnamed.ClientHandle
import unnamed.ConnectionRef
import unnamed.ConnectivityWrapper
import unnamed.ControlReceiver
import unnamed.DefaultRule
import unnamed.Encodings
import unnamed.ErrorCallback
import unnamed.ErrorHandler
import unnamed.EventLogger
import unnamed.EventQueue
import unnamed.Hop
import unnamed.HostHeaderRule
import unnamed.HostPattern
import unnamed.HttpProxyLayer
import unnamed.LineEndingRule
import unnamed.LogCallback
import unnamed.LogSink
import unnamed.NetworkBinder
import unnamed.NetworkGate
import unnamed.NetworkPolicy
import unnamed.NetworkWaiter
import unnamed.PayloadRequest
import unnamed.PreferenceKeys
import unnamed.Preferences
import unnamed.ProtectCallback
import unnamed.ProtectedSocketFactory
import unnamed.ReceiverOptions
import unnamed.RequestRule
import unnamed.ServerAddress
import unnamed.ServiceAction
import unnamed.ServiceEvent
import unnamed.ServiceExecutor
import unnamed.StatusCallback
import unnamed.StatusListener
import unnamed.StatusMessages
import unnamed.StatusPublisher
import unnamed.StreamRegistry
import unnamed.TcpDialer
import unnamed.TcpLayer
import unnamed.TlsLayer
import unnamed.TlsSettings
import unnamed.TunnelConfig
import unnamed.TunnelConfigParser
import unnamed.TunnelSession
import unnamed.VpnConfig
import unnamed.VpnConnectionState
import unnamed.VpnNotification
import unnamed.VpnSocketProtector
import unnamed.VpnStateTracker
import unnamed.WakeLockHolder

class DTunnelVpnService : VpnService() {
    /**
     * Holds running, cleaningUp, generation and connectionState; the writes to running, cleaningUp
     * and generation all happen inside synchronized(state) blocks, which is what makes the
     * generation compare in createSession meaningful.
     */
    private val state = VpnStateTracker()
    private val queue = EventQueue()
    private val log = ClassLogger(
        DTunnelVpnService::class.java
    )
    /**
     * Replaced on restart and set to null by cleanup, so methods read it into a local before use.
     */
    private var session: TunnelSession? = null
    /**
     * Created in onCreate, shut down and set to null in onDestroy; startClient does nothing while
     * it is null.
     */
    private var executor: ServiceExecutor? = null
    private var controlReceiver: ControlReceiver? = null

    /**
     * Each lazy builds its object on first access; cleanup reading wakeLockHolder.value would
     * create a holder even if onCreate never ran.
     */
    private val notification = lazy { VpnNotification(this) }
    private val statusPublisher = lazy { StatusPublisher(this) }
    private val wakeLockHolder = lazy { WakeLockHolder(getSystemService(PowerManager::class.java)) }
    private val powerManager = lazy { getSystemService(PowerManager::class.java) }
    private val notifier = lazy { getSystemService(NotificationManager::class.java) }

    init {
        // onStartCommand moves this to Connecting when a session is started or restarted.
        state.connectionState =
            VpnConnectionState.Disconnected
    }

    private fun unregisterControlReceiver() {
        controlReceiver?.unregister(this)
        controlReceiver = null
    }

    private fun handleWaitingForNetwork() {
        reportState(StatusMessages.waitingForNetwork())
    }

    /**
     * The cleaningUp flag makes this idempotent: the first call sets it, clears running and bumps
     * generation, so shouldStop of the live session returns true. For example, a session created
     * with id 3 sees generation 4 and counts as stale. Later calls return at once until
     * onStartCommand clears the flag.
     */
    private fun cleanup() {
        synchronized(state) {
            if (state.cleaningUp) return
            state.cleaningUp = true
            state.running = false
            state.generation++
        }

        Log.d(TAG, "Cleaning up VPN service")

        statusPublisher.value.publish(
            ServiceEvent.CleanupStarted
        )

        // Both references are set to null after closing and stopping, so a later restart or
        // cleanup finds nothing left to close again.
        session?.let { current ->
            current.connectionRef.connection?.close()
            current.connectionRef.connection = null

            current.client?.let { c ->
                c.client.stop()
            }
            current.client = null
        }

        // Each step runs even if an earlier one fails
        val cleanupActions = listOf<() -> Unit>(
            wakeLockHolder.value::release,
            ::unregisterControlReceiver,
            notification.value::cancel,
        )
        // Failures are swallowed without logging, so CleanupFinished below is still published.
        for (action in cleanupActions) {
            try {
                action()
            } catch (e: Exception) {
            } catch (e: Error) {
            }
        }

        // With no session, reportState falls back to the profile name stored in preferences.
        session = null

        statusPublisher.value.publish(
            ServiceEvent.CleanupFinished
        )
    }

    /**
     * Builds but does not start a session. The caller must already have raised state.generation to
     * sessionId; otherwise isStale is true from the start and every callback stops at once.
     */
    private fun createSession(tunnelConfig: TunnelConfig, sessionId: Long): TunnelSession {
        val isCleaningUp = state::isCleaningUp
        // A session is stale once a newer one has been started
        val isStale = { synchronized(state) { state.generation } != sessionId }
        val onStatus = { message: String -> reportState(message) }
        val protectSocket = { socket: Socket -> protect(socket) }
        // The client reports descriptors as Long, while VpnService.protect takes an int.
        val protectFd = { fd: Long -> protect(fd.toInt()) }
        val onWaitingForNetwork = ::handleWaitingForNetwork
        val onClosed = { stopService() }
        val server = tunnelConfig.server
        val hostHeader = server.hostHeader
        val protector = VpnSocketProtector(this)
        val cm = applicationContext.getSystemService(ConnectivityManager::class.java)
        val networkWaiter = NetworkWaiter(ConnectivityWrapper(cm), NetworkPolicy.DEFAULT, 1000L)
        val socketFactory = ProtectedSocketFactory(NetworkBinder(protectSocket))
        val eventLogger = EventLogger(queue)
        val sni = server.sni
        val serverHost = server.host
        val serverPort = server.port
        val address = ServerAddress(serverHost, serverPort)
        val targets = ArrayList<CdnTarget>()
        val extraRules = ArrayList<RequestRule>()
        // CDN targets are only consumed by the payload request below, so they have no effect when
        // the payload is empty.
        tunnelConfig.cdns.map { CdnTarget(it.domain, it.address, it.sni) }.toCollection(targets)

        val chainSettings = ChainSettings(2)
        val streams = StreamRegistry()
        val builder = ChainBuilder(streams, eventLogger, chainSettings)
        // Hops and layers are appended in order: TCP to the server address, then TLS keyed by SNI,
        // then the HTTP payload hop. An empty SNI and an empty payload leave plain TCP only, while
        // both set gives three hops.
        builder.layers.add(TcpLayer(protector, socketFactory, chainSettings))
        builder.hops.add(Hop(address))
        val tlsVersion = server.tlsVersion
        if (!sni.isNullOrEmpty()) {
            builder.hops.add(Hop(HostPattern(sni)))
            // A non-empty SNI without a TLS version throws IllegalArgumentException out of
            // createSession to its caller.
            requireNotNull(tlsVersion) { "TLS version required when TLS is enabled" }
            builder.layers.add(TlsLayer(TlsSettings(tlsVersion, eventLogger), chainSettings))
        }
        val payload = server.payload
        if (payload.isNotEmpty()) {
            // The rule list is the four built-in rules in fixed order, followed by extraRules,
            // which is empty here.
            val request = PayloadRequest(
                HostPattern(payload, encoding = Encodings.DEFAULT),
                HostPattern(hostHeader),
                listOf<RequestRule>(HostHeaderRule(), CdnRule(), DefaultRule, LineEndingRule()) + extraRules,
                targets.toList(),
                server.port
            )
            builder.hops.add(Hop(request))
            builder.layers.add(HttpProxyLayer(streams, eventLogger, chainSettings))
        }

        val connectionRef = ConnectionRef()
        // build runs once per session; ConnectionRef lets the TCP dialer read the current
        // connection and lets cleanup or restart close it.
        connectionRef.connection = builder.build()

        val session = TunnelSession(tunnelConfig, connectionRef)

        // One shared stop test is passed to the network gate, status listener, error handler,
        // status callback and dialer.
        val shouldStop = { isCleaningUp() || isStale() }
        val currentConnection = connectionRef::current
        val networkGate = NetworkGate(networkWaiter, onWaitingForNetwork, shouldStop)
        val statusListener = StatusListener(shouldStop, session, onStatus)
        // The error handler receives onClosed, which runs stopService and tears down the whole
        // service rather than only this session.
        val errorHandler = ErrorHandler(shouldStop, onClosed)
        val logSink = LogSink(queue)
        val protocol = server.protocol

        val config = DTProtoClientConfig().apply {
            setHost(serverHost)
            // The port is passed as its decimal string, for example 443 becomes "443".
            setPort(serverPort.toString())
            setUsername(server.username)
            setPassword(server.password)
            setKeepAliveInterval(DT_KEEP_ALIVE_INTERVAL)
            setKeepAliveMaxRetry(DT_KEEP_ALIVE_RETRY)
            setReconnectDelay(DT_RECONNECT_DELAY)
            setProtocol(protocol)
            setXHTTPHost(hostHeader)
            setXHTTPServerName(sni)
            setXHTTPInsecure(false)
        }

        val client = LibDTProto.new_(
            config,
            StatusCallback(
                shouldStop,
                statusListener,
                false
            ),
            if (protocol == "tcp")
                TcpDialer(shouldStop, currentConnection, networkGate) else {
                null
            },
            ProtectCallback(
                protectFd
            ),
            ErrorCallback(errorHandler),
            LogCallback(
                logSink
            ),
        )
        session.client = ClientHandle(
            client
        )

        return session
    }

    /**
     * Returns silently when there is no session or cleanup is in progress. start runs on the
     * executor thread, so this method returns before the client has started.
     */
    private fun startClient() {
        val current = session ?: return
        if (synchronized(state) { state.cleaningUp }) return

        // Runs the session's client off the main thread
        val task = { current.client?.client?.start() }
        val exec = executor
        if (exec != null) {
            try {
                exec.executor.execute(Runnable { task() })
            } catch (e: RejectedExecutionException) {
                // Executor already shut down
            }
        }
    }

    /**
     * cleanup runs before stopSelf; the onDestroy that follows calls cleanup again, which returns
     * early because cleaningUp is still set.
     */
    private fun stopService() {
        Log.d(TAG, "Stopping VPN service")
        cleanup()
        stopSelf()
    }

    private fun reportState(s: String) {
        // Before any session exists, as in onCreate, the name comes from preferences.
        notification.value.update(
            session?.config?.profile?.name ?: defaultProfileName(),
            s,
            state.currentState()
        )
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "VPN service created")

        executor = ServiceExecutor()

        val holder = wakeLockHolder.value
        holder.reset()
        // The lock is not reference counted, so the single release in cleanup frees it however
        // often it was acquired. It is acquired without a timeout and held until that release.
        val lock = holder.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DTunnelVPN:WakeLock")
        lock.setReferenceCounted(false)
        lock.acquire()
        holder.wakeLock = lock

        // The receiver is registered at most once and can stop the service through stopService.
        if (controlReceiver == null) {
            controlReceiver = ControlReceiver(
                state::currentState,
                { stopService() },
                null,
                ReceiverOptions()
            ).also {
                it.register(this)
            }
        }

        reportState(StatusMessages.connecting())
    }

    override fun onDestroy() {
        Log.d(TAG, "VPN service destroyed")
        cleanup()
        executor?.executor?.shutdown()
        executor = null
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.d(TAG, "onStartCommand: ${intent?.action}")
        // With START_NOT_STICKY the system does not recreate the service again after this stop.
        if (intent == null) {
            Log.d(TAG, "Null intent, likely system restart")
            stopSelf()
            return START_NOT_STICKY
        }

        if (ServiceAction.fromAction(
                intent.action
            ) == ServiceAction.Stop
        ) {
            stopService()
            return START_NOT_STICKY
        }

        if (ServiceAction.fromAction(
                intent.action
            ) == ServiceAction.Restart
        ) {
            // A restart with no existing session does nothing but keep the service sticky.
            val current = session ?: return START_STICKY
            val tunnelConfig = current.config

            // Restart clears cleaningUp and bumps generation but leaves running untouched. Going
            // from 5 to 6 makes the old session's callbacks, created with id 5, stale before it is
            // torn down.
            val currentSessionId = synchronized(state) {
                state.cleaningUp = false
                state.connectionState = VpnConnectionState.Connecting
                ++state.generation
            }

            session?.let { old ->
                old.connectionRef.connection?.close()
                old.connectionRef.connection = null
                old.client?.let { c -> c.client.stop() }
                old.client = null
            }

            session =
                createSession(tunnelConfig, currentSessionId)

            statusPublisher.value.publish(
                ServiceEvent.Restarted
            )

            reportState(
                StatusMessages.connecting()
            )

            startClient()
            return START_STICKY
        }

        // A second start while running ignores the new intent's config entirely.
        if (synchronized(state) { state.running }) {
            Log.d(TAG, "VPN service already running")
            return START_STICKY
        }

        val sdk = Build.VERSION.SDK_INT
        // API 34 and later uses the typed getter. Older versions cast with as?, so an extra of
        // another type becomes null and the service stops below.
        val config: VpnConfig? =
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                intent.getParcelableExtra(
                    VPN_CONFIG_KEY,
                    VpnConfig::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(
                    VPN_CONFIG_KEY
                ) as? VpnConfig
            }

        var tunnelConfig: TunnelConfig? = null
        if (config != null) {
            // runCatching covers both reading the CDN list and parsing, so any failure is logged
            // and leaves tunnelConfig null; a missing CDN list is treated as empty.
            val res = runCatching {
                val cdns: List<CdnEntry>? =
                    if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        intent.getParcelableArrayListExtra(
                            VPN_CDNS_KEY,
                            CdnEntry::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableArrayListExtra(
                            VPN_CDNS_KEY
                        )
                    }
                TunnelConfigParser.parse(
                    config,
                    cdns ?: emptyList()
                )
            }
            res.exceptionOrNull()?.let { e ->
                Log.e(TAG, "Invalid DTunnel config: ${e.message}", e)
            }
            tunnelConfig = res.getOrNull()
        }
        if (tunnelConfig == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        // This is the only place running becomes true, and the returned generation becomes the new
        // session's id.
        val currentSessionId = synchronized(state) {
            state.cleaningUp = false
            state.running = true
            state.connectionState = VpnConnectionState.Connecting
            ++state.generation
        }
        session =
            createSession(
                tunnelConfig,
                currentSessionId
            )
        // The notification uses the freshly parsed profile name directly, since the new session is
        // already in place.
        notification.value.update(
            tunnelConfig.profile.name,
            StatusMessages.connecting(),
            state.currentState()
        )
        startClient()

        return START_STICKY
    }

    companion object {
        private const val TAG = "DTunnelVpnService"
        private const val VPN_CONFIG_KEY = "vpn_config"
        private const val VPN_CDNS_KEY = "vpn_cdns"
        /**
         * These three values are passed to DTProtoClientConfig for every session.
         */
        private const val DT_KEEP_ALIVE_INTERVAL = 30L
        private const val DT_KEEP_ALIVE_RETRY = 5L
        private const val DT_RECONNECT_DELAY = 1L

        // Profile name stored in preferences, used when no session is active
        private fun defaultProfileName(): String {
            return Preferences.get(PreferenceKeys.selectedProfile).stringValue as String
        }
    }
}
