/*
 * Immutable value holding the result of an installation request: a uri, a fid, a refresh token, an
 * auth token and an int response code. equals and hashCode cover all five fields, with a null
 * field equal only to null, and toString prints the code as a name.
 */
package unnamed;

public final class InstallationResponse {
  public final String uri;
  public final String fid;
  public final String refreshToken;
  public final AuthToken authToken;
  public final int responseCode;

  public InstallationResponse(String uri, String fid, String refreshToken, AuthToken authToken, int responseCode) {
    this.uri = uri;
    this.fid = fid;
    this.refreshToken = refreshToken;
    this.authToken = authToken;
    this.responseCode = responseCode;
  }

  /**
   * The same instance gives true at once; null or any object that is not an InstallationResponse
   * gives false.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj != this) {
      if (obj instanceof InstallationResponse) {
        InstallationResponse installationResponse = (InstallationResponse) obj;
        if ((this.uri == null ? installationResponse.uri == null : this.uri.equals(installationResponse.uri))
            && (this.fid == null ? installationResponse.fid == null : this.fid.equals(installationResponse.fid))
            && (this.refreshToken == null ? installationResponse.refreshToken == null
                : this.refreshToken.equals(installationResponse.refreshToken))
            && (this.authToken == null ? installationResponse.authToken == null
                : this.authToken.equals(installationResponse.authToken))) {
          // Codes are compared by value; 0 (no code) equals only another 0.
          if (this.responseCode == installationResponse.responseCode) {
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
    // Each field is XORed in and then multiplied by 1000003, with null counting as 0; if all four
    // references are null, the result is 1000003 to the fourth power, wrapped to int, XOR the
    // code.
    int hashCode = ((this.uri == null ? 0 : this.uri.hashCode()) ^ 1000003) * 1000003;
    int hashCode2 = (((hashCode ^ (this.fid == null ? 0 : this.fid.hashCode())) * 1000003) ^ (this.refreshToken == null ? 0 : this.refreshToken.hashCode())) * 1000003;
    int hashCode3 = (hashCode2 ^ (this.authToken == null ? 0 : this.authToken.hashCode())) * 1000003;
    // The code is mixed in as its value, so a code of 0 contributes 0.
    return hashCode3 ^ this.responseCode;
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
    // Code 1 prints OK, code 2 prints BAD_CONFIG, and any other value, 0 included, prints the text
    // null.
    sb.append(i != 1 ? i != 2 ? "null" : "BAD_CONFIG" : "OK");
    sb.append("}");
    return sb.toString();
  }
}
