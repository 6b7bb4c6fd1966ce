package unnamed;

public final class IntEnums {
  private IntEnums() {
  }

  public static boolean areEqual(int a, int b) {
    return a == b;
  }

  public static int hashOf(int value) {
    return Integer.hashCode(value);
  }
}
