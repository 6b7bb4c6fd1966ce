/*
 * A base for Binder client proxies that keeps the IBinder, its interface descriptor and an int
 * code.
 */
package unnamed;

import android.os.IBinder;

public abstract class RemoteProxy {
  public final IBinder binder;
  public final String descriptor;
  public final int code;

  public RemoteProxy(IBinder binder, String descriptor, int code) {
    this.binder = binder;
    this.descriptor = descriptor;
    this.code = code;
  }
}
