package models;

/**
 * Whether the device's traffic goes through a VPN or proxy, and a message that tells which.
 */
public final class NetworkStatus {
    private final boolean usingVpn;
    private final String vpnMessage;

    public NetworkStatus(boolean usingVpn, String vpnMessage) {
        this.usingVpn = usingVpn;
        this.vpnMessage = vpnMessage;
    }

    public boolean isUsingVpn() {
        return usingVpn;
    }

    public String getVpnMessage() {
        return vpnMessage;
    }
}
