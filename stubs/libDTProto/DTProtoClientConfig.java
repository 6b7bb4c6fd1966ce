// Stand-in for the native DTProto client library's configuration (no registry serves that library).
package libDTProto;

public final class DTProtoClientConfig {
  String host;
  String port;
  String username;
  String password;
  String protocol;
  String xhttpHost;
  String xhttpServerName;
  boolean xhttpInsecure;
  long keepAliveInterval;
  long keepAliveMaxRetry;
  long reconnectDelay;

  public void setHost(String host) { this.host = host; }
  public void setPort(String port) { this.port = port; }
  public void setUsername(String username) { this.username = username; }
  public void setPassword(String password) { this.password = password; }
  public void setProtocol(String protocol) { this.protocol = protocol; }
  public void setXHTTPHost(String host) { this.xhttpHost = host; }
  public void setXHTTPServerName(String name) { this.xhttpServerName = name; }
  public void setXHTTPInsecure(boolean insecure) { this.xhttpInsecure = insecure; }
  public void setKeepAliveInterval(long seconds) { this.keepAliveInterval = seconds; }
  public void setKeepAliveMaxRetry(long retries) { this.keepAliveMaxRetry = retries; }
  public void setReconnectDelay(long seconds) { this.reconnectDelay = seconds; }
}
