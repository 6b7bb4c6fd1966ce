package unnamed;

public final class InstallationResponse {
  public final String uri;
  public final String fid;
  public final String refreshToken;
  public final AuthToken authToken;
  public final int responseCode;

  public InstallationResponse(String str, String str2, String str3, AuthToken token, int i) {
    this.uri = str;
    this.fid = str2;
    this.refreshToken = str3;
    this.authToken = token;
    this.responseCode = i;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj != this) {
      if (obj instanceof InstallationResponse) {
        InstallationResponse installationResponse = (InstallationResponse) obj;
        String str = this.uri;
        // Every field is compared null-safely, and two nulls count as equal.
        if ((str == null ? installationResponse.uri == null : str.equals(installationResponse.uri))
            && (this.fid == null ? installationResponse.fid == null : this.fid.equals(installationResponse.fid))
            && (this.refreshToken == null ? installationResponse.refreshToken == null
                : this.refreshToken.equals(installationResponse.refreshToken))
            && (this.authToken == null ? installationResponse.authToken == null
                : this.authToken.equals(installationResponse.authToken))) {
          int i = this.responseCode;
          int i2 = installationResponse.responseCode;
          // A code of 0 equals only another 0. Non-zero codes are compared through IntEnums.
          if (i == 0 ? i2 == 0 : IntEnums.areEqual(i, i2)) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    String str = this.uri;
    int i = 0;
    // Fields are mixed in the same order equals checks them, using multiplier 1000003. Each null
    // field contributes 0.
    int hashCode = ((str == null ? 0 : str.hashCode()) ^ 1000003) * 1000003;
    String str2 = this.fid;
    int hashCode2 = (((hashCode ^ (str2 == null ? 0 : str2.hashCode())) * 1000003) ^ (this.refreshToken == null ? 0 : this.refreshToken.hashCode())) * 1000003;
    AuthToken token = this.authToken;
    int hashCode3 = (hashCode2 ^ (token == null ? 0 : token.hashCode())) * 1000003;
    int i2 = this.responseCode;
    // A code of 0 contributes 0 to the hash, which keeps it consistent with the zero case in
    // equals.
    if (i2 != 0) {
      i = IntEnums.hashOf(i2);
    }
    return hashCode3 ^ i;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("InstallationResponse{uri=");
    sb.append(this.uri);
    sb.append(", fid=");
    sb.append(this.fid);
    sb.append(", refreshToken=");
    sb.append(this.refreshToken);
    sb.append(", authToken=");
    sb.append(this.authToken);
    sb.append(", responseCode=");
    int i = this.responseCode;
    // 1 prints OK and 2 prints BAD_CONFIG. Any other value, including 0, prints null.
    sb.append(i != 1 ? i != 2 ? "null" : "BAD_CONFIG" : "OK");
    sb.append("}");
    return sb.toString();
  }
}
