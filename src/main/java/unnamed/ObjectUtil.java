package unnamed;

import java.util.Objects;

public final class ObjectUtil {
  private ObjectUtil() {
  }

  public static boolean areEqual(Object a, Object b) {
    return Objects.equals(a, b);
  }
}
