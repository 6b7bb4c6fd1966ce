// Stand-in for the native DTProto client library (no registry serves it). It carries only the tcp
// transport: it dials through the app's dialer, reports that it is connected and holds the
// connection until it closes. It speaks no DTProto over the connection.
package libDTProto;

import java.io.InputStream;
import java.net.Socket;

public final class LibDTProto {
  public interface StatusReporter { void onStatus(String status); }
  public interface Dialer { Socket dial() throws Exception; }
  public interface SocketProtector { boolean protect(long fd); }
  public interface ErrorReporter { void onError(String message); }
  public interface LogWriter { void log(String line); }

  public static Client new_(DTProtoClientConfig config, StatusReporter status, Dialer dialer,
      SocketProtector protector, ErrorReporter error, LogWriter log) {
    return new Client(config, status, dialer, error, log);
  }

  public static final class Client {
    private final DTProtoClientConfig config;
    private final StatusReporter status;
    private final Dialer dialer;
    private final ErrorReporter error;
    private final LogWriter log;
    private volatile boolean stopped;
    private volatile Socket socket;

    Client(DTProtoClientConfig config, StatusReporter status, Dialer dialer, ErrorReporter error, LogWriter log) {
      this.config = config;
      this.status = status;
      this.dialer = dialer;
      this.error = error;
      this.log = log;
    }

    public void start() {
      log.log("Starting client for " + config.host + ":" + config.port + " over " + config.protocol);
      if (!"tcp".equals(config.protocol) || dialer == null) {
        error.onError("Unsupported protocol: " + config.protocol);
        return;
      }
      String reason = "Connection closed by server";
      try {
        socket = dialer.dial();
        if (stopped) socket.close();
        log.log("Connected");
        status.onStatus("Connected");
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) { }
      } catch (Exception e) {
        reason = String.valueOf(e.getMessage());
      }
      stop(false);
      log.log("Disconnected: " + reason);
      if (!stopped) error.onError(reason);
    }

    public void stop() {
      stop(true);
    }

    private void stop(boolean byCaller) {
      if (byCaller) stopped = true;
      try {
        if (socket != null) socket.close();
      } catch (Exception e) {
        // already closed
      }
    }
  }
}
