/*
 * Captures a handler, two EventInfo objects, a long and a flag so the call can run later as a
 * Runnable; run() passes them to handle() with null as the last argument.
 */
package unnamed;

public final class DeferredCall implements Runnable {
  public final boolean flag;
  public final EventHandler target;
  public final EventInfo first;
  public final EventInfo second;
  public final long value;

  public DeferredCall(EventHandler handler, EventInfo firstInfo, EventInfo secondInfo, long j, boolean z) {
    this.target = handler;
    this.first = firstInfo;
    this.second = secondInfo;
    this.value = j;
    this.flag = z;
  }

  @Override
  public final void run() {
    this.target.handle(this.first, this.second, this.value, this.flag, null);
  }

}
