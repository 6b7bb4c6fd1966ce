/*
 * Final subclass of RemoteProxy that hands its binder, descriptor and code to the superclass
 * constructor unchanged.
 */
package unnamed;

import android.os.IBinder;

public final class BinderHandle extends RemoteProxy {
  public BinderHandle(IBinder binder, String descriptor, int code) {
    super(binder, descriptor, code);
  }
}
