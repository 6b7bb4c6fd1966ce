/*
 * Shared encoder that writes a SessionEventImpl into an EncodingContext as six named fields. The
 * arguments must be that event type and an EncodingContext, or the casts throw ClassCastException.
 * The keys are created once as static constants and reused for every event.
 */
package unnamed;

import java.io.IOException;

public final class SessionEventEncoder implements ValueEncoder {
  public static final SessionEventEncoder INSTANCE = new SessionEventEncoder();
  public static final FieldKey TIMESTAMP_KEY = FieldKey.of("timestamp");
  public static final FieldKey TYPE_KEY = FieldKey.of("type");
  public static final FieldKey APP_KEY = FieldKey.of("app");
  public static final FieldKey DEVICE_KEY = FieldKey.of("device");
  public static final FieldKey LOG_KEY = FieldKey.of("log");
  public static final FieldKey ROLLOUTS_KEY = FieldKey.of("rollouts");

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    SessionEventImpl eventImpl = (SessionEventImpl) obj;
    EncodingContext context = (EncodingContext) obj2;
    // timestamp is written through addLong and the other five fields through add, always in this
    // order.
    context.addLong(TIMESTAMP_KEY, eventImpl.timestamp);
    context.add(TYPE_KEY, eventImpl.type);
    context.add(APP_KEY, eventImpl.app);
    context.add(DEVICE_KEY, eventImpl.device);
    context.add(LOG_KEY, eventImpl.log);
    context.add(ROLLOUTS_KEY, eventImpl.rollouts);
  }
}
