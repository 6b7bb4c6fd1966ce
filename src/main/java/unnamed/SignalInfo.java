/*
 * Value type holding a name, a code and a long address, with equals, hashCode and toString over
 * all three. name and code must be non-null, because equals and hashCode call methods on them.
 */
package unnamed;

public final class SignalInfo extends Signal {
  public final String name;
  public final String code;
  public final long address;

  public SignalInfo(long address, String name, String code) {
    this.name = name;
    this.code = code;
    this.address = address;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof Signal) {
      SignalInfo signalInfo = (SignalInfo) obj;
      // All three fields must match: two signals with equal name and code but addresses 1 and 2
      // are unequal.
      if (this.name.equals(signalInfo.name) && this.code.equals(signalInfo.code)
          && this.address == signalInfo.address) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Long.hashCode folds the high and low 32 bits of the address together by XOR, so an address
    // of 1L<<32 contributes 1.
    int hashCode = (((this.name.hashCode() ^ 1000003) * 1000003) ^ this.code.hashCode()) * 1000003;
    return Long.hashCode(this.address) ^ hashCode;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("Signal{name=");
    sb.append(this.name);
    sb.append(", code=");
    sb.append(this.code);
    sb.append(", address=");
    sb.append(this.address);
    sb.append("}");
    return sb.toString();
  }
}
