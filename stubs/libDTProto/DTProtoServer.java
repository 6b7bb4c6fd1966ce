// Stand-in DTProto server for runs and tests: accepts connections, reads an HTTP request head,
// answers 200, then holds the connection until the peer closes it. It speaks no DTProto.
package libDTProto;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DTProtoServer extends Thread {
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final ServerSocket server;

  public DTProtoServer(ServerSocket server) {
    this.server = server;
    setDaemon(true);
  }

  @Override
  public void run() {
    try {
      while (true) {
        Socket socket = server.accept();
        Thread serve = new Thread(() -> serve(socket));
        serve.setDaemon(true);
        serve.start();
      }
    } catch (Exception e) {
      // server closed
    }
  }

  private void serve(Socket socket) {
    try (Socket s = socket) {
      InputStream in = s.getInputStream();
      StringBuilder head = new StringBuilder();
      int b;
      while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
        head.append((char) b);
      }
      requests.add(head.toString());
      OutputStream out = s.getOutputStream();
      out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      while (in.read() != -1) { }
    } catch (Exception e) {
      // peer gone
    }
  }

  public void close() throws Exception {
    server.close();
  }
}
