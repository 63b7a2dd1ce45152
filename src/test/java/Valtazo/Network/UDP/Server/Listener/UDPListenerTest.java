/*
 * Runs UDPListener over loopback with a 4-byte read buffer on a port the system picks, and sends
 * it two datagrams from a plain socket. It checks that the listener counts only the bytes it
 * keeps, cuts a longer datagram to the buffer, chains each packet to the one before, and links
 * each packet to its listener.
 */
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
        // Port 0 lets the system choose a free port, which getLocalPort reports for the sends.
        listener.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        DatagramSocket sender = new DatagramSocket();
        byte[] first = "abc".getBytes("US-ASCII");
        byte[] second = "defghij".getBytes("US-ASCII");
        sender.send(new DatagramPacket(first, first.length, InetAddress.getLoopbackAddress(), listener.getLocalPort()));
        // Waiting for the first packet before sending the second fixes their order, so the chain
        // check is deterministic.
        IncomingUDPServerPacket firstPacket = waitForPacket(listener, 3, null);
        // The expected total is 3 + 4 = 7, not 10: only the 4 kept bytes of "defghij" are counted.
        sender.send(new DatagramPacket(second, second.length, InetAddress.getLoopbackAddress(), listener.getLocalPort()));
        // the read buffer holds 4 bytes: a longer datagram is cut to them
        waitForPacket(listener, 7, firstPacket);
        sender.close();
        listener.stop();

        IncomingUDPServerPacket last = listener.getLastIncomingPacket();
        assertEquals("defg", new String(last.getData(), "US-ASCII"));
        assertSame(firstPacket, last.getPreviousPacket());
        assertEquals("abc", new String(firstPacket.getData(), "US-ASCII"));
        assertNull(firstPacket.getPreviousPacket());
        assertSame(listener, last.getListener());
    }

    /** Waits for the packet after previous (the loop counts its bytes before it keeps it) and returns it. */
    private static IncomingUDPServerPacket waitForPacket(UDPListener listener, long bytes, IncomingUDPServerPacket previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Waits for both the byte count and a new last packet, because the count is updated before
        // the packet is stored; it gives up after 5 seconds, and the assert below then fails.
        while ((listener.getBytesIn() < bytes || listener.getLastIncomingPacket() == previous) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(bytes, listener.getBytesIn());
        return listener.getLastIncomingPacket();
    }
}
