/*
 * Six named actions the app can request, including starting and stopping the VPN.
 */
package unnamed;

public enum AppAction {
    CheckAppUpdate,
    StartVpn,
    StopVpn,
    ShowAdsInterstitial,
    OpenPageWebView,
    OpenVoiceInputSettingsDialog
}
