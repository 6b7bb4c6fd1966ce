package unnamed;

public final class StringHelper {
  private StringHelper() {
  }

  public static String appendLong(StringBuilder sb, long value, String suffix) {
    return sb.append(value).append(suffix).toString();
  }
}
