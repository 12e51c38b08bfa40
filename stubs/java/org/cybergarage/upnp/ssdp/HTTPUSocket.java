// Stand-in for the CyberLink fork's org.cybergarage.upnp.ssdp.HTTPUSocket, not the real library. It
// shadows the served upnp-stack 1.8.0 class of the same name with the same members; the one
// difference is the fork's (CyberLink for Android's): a socket opened for an interface address binds
// that address, not only the port, so the M-SEARCH of a control point leaves through the interface
// it was opened for (HostInterface) instead of the host's default multicast route.
package org.cybergarage.upnp.ssdp;

import org.cybergarage.util.Debug;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class HTTPUSocket {
    private DatagramSocket ssdpUniSock = null;
    private String localAddr = "";

    public HTTPUSocket() {
        open();
    }

    public HTTPUSocket(String bindAddr, int bindPort) {
        open(bindAddr, bindPort);
    }

    public HTTPUSocket(int bindPort) {
        open(bindPort);
    }

    protected void finalize() {
        close();
    }

    public DatagramSocket getDatagramSocket() {
        return ssdpUniSock;
    }

    public DatagramSocket getUDPSocket() {
        return ssdpUniSock;
    }

    public void setLocalAddress(String addr) {
        localAddr = addr;
    }

    public String getLocalAddress() {
        if (localAddr.length() > 0) {
            return localAddr;
        }
        return ssdpUniSock.getLocalAddress().getHostAddress();
    }

    public boolean open() {
        close();
        try {
            ssdpUniSock = new DatagramSocket();
        } catch (Exception e) {
            Debug.warning(e);
            return false;
        }
        return true;
    }

    public boolean open(String bindAddr, int bindPort) {
        close();
        try {
            // Because the address itself is bound, an address that is no longer on the host makes
            // the constructor throw. open then returns false and leaves the socket null, where
            // upnp-stack, binding only the port, would still open.
            ssdpUniSock = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(bindAddr), bindPort));
        } catch (Exception e) {
            Debug.warning(e);
            return false;
        }
        setLocalAddress(bindAddr);
        return true;
    }

    public boolean open(int bindPort) {
        close();
        try {
            ssdpUniSock = new DatagramSocket(bindPort);
            ssdpUniSock.setReuseAddress(true);
        } catch (Exception e) {
            Debug.warning(e);
            return false;
        }
        return true;
    }

    public boolean close() {
        if (ssdpUniSock == null) {
            return true;
        }
        try {
            ssdpUniSock.close();
            ssdpUniSock = null;
        } catch (Exception e) {
            Debug.warning(e);
            return false;
        }
        return true;
    }

    public boolean post(String addr, int port, String msg) {
        try {
            byte[] bytes = msg.getBytes();
            ssdpUniSock.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(addr), port));
        } catch (Exception e) {
            Debug.warning("addr = " + ssdpUniSock.getLocalAddress().getHostName());
            Debug.warning("port = " + ssdpUniSock.getLocalPort());
            Debug.warning(e);
            return false;
        }
        return true;
    }

    public SSDPPacket receive() {
        byte[] buffer = new byte[SSDP.RECV_MESSAGE_BUFSIZE];
        SSDPPacket packet = new SSDPPacket(buffer, buffer.length);
        packet.setLocalAddress(getLocalAddress());
        try {
            ssdpUniSock.receive(packet.getDatagramPacket());
            packet.setTimeStamp(System.currentTimeMillis());
        } catch (Exception e) {
            Debug.warning(e);
            return null;
        }
        return packet;
    }
}
