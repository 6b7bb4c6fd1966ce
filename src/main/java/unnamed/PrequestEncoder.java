/*
 * Shared encoder that writes a PrequestContainerImpl's prequest field under the key "prequest".
 * The two arguments must be that container and an EncodingContext, or the casts throw
 * ClassCastException.
 */
package unnamed;

import java.io.IOException;

public final class PrequestEncoder implements ValueEncoder {
  public static final PrequestEncoder INSTANCE = new PrequestEncoder();
  public static final FieldKey PREQUEST_KEY = FieldKey.of("prequest");

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    PrequestContainerImpl container = (PrequestContainerImpl) obj;
    EncodingContext context = (EncodingContext) obj2;
    context.add(PREQUEST_KEY, container.prequest);
  }
}
