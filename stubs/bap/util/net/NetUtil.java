/* Stand-in for the host platform library (bap.util): network facts of this machine. */
package bap.util.net;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetUtil {

    private NetUtil() {
    }

    /**
     * MAC address of the first interface that is up, not loopback and has a hardware address, as
     * "AA-BB-CC-DD-EE-FF"; "" when there is none.
     */
    public static String getLocalMac() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0) {
                        text.append('-');
                    }
                    text.append(String.format("%02X", mac[i] & 0xFF));
                }
                return text.toString();
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }
}
