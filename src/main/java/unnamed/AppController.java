/*
 * Interface for controllers that are initialized with a context and state, receive events and
 * state updates, report readiness per Extension, and stop.
 */
package unnamed;

import android.content.Context;

public interface AppController {
    boolean canHandle(Extension extension);

    void initialize(Context context, ControllerState state);

    boolean isActive();

    boolean isReady(Extension extension);

    boolean onEvent(ControllerEvent event);

    void setListener(ControllerListener listener);

    void setState(ControllerState state, boolean refresh);

    void stop();
}
