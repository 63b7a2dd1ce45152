package Valtazo.Network.UDP.Server.Listener;

import Valtazo.Network.UDP.Server.Listener.Packets.IncomingUDPServerPacket;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class UDPListenerTest {

    @Test
    public void receivesCountsAndChainsDatagrams() throws Exception {
        UDPListener listener = new UDPListener(4);
        listener.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        DatagramSocket sender = new DatagramSocket();
        byte[] first = "abc".getBytes("US-ASCII");
        byte[] second = "defghij".getBytes("US-ASCII");
        sender.send(new DatagramPacket(first, first.length, InetAddress.getLoopbackAddress(), listener.getLocalPort()));
        waitForBytes(listener, 3);
        IncomingUDPServerPacket firstPacket = listener.getLastIncomingPacket();
        sender.send(new DatagramPacket(second, second.length, InetAddress.getLoopbackAddress(), listener.getLocalPort()));
        // the read buffer holds 4 bytes: a longer datagram is cut to them
        waitForBytes(listener, 7);
        sender.close();
        listener.stop();

        IncomingUDPServerPacket last = listener.getLastIncomingPacket();
        assertEquals("defg", new String(last.getData(), "US-ASCII"));
        assertSame(firstPacket, last.getPreviousPacket());
        assertEquals("abc", new String(firstPacket.getData(), "US-ASCII"));
        assertNull(firstPacket.getPreviousPacket());
        assertSame(listener, last.getListener());
    }

    private static void waitForBytes(UDPListener listener, long bytes) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (listener.getBytesIn() < bytes && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(bytes, listener.getBytesIn());
    }
}
