/*
 * Runs a bound datagram socket with one reader thread. start opens the socket on the given
 * address, sets the active flag and starts a ReadIncomingDataThread handed this listener; stop
 * clears the flag, closes the socket and waits for that thread. Both are synchronized, so a start
 * and a stop never interleave, and the getters report the running byte count and newest packet.
 */
package Valtazo.Network.UDP.Server.Listener;

import Valtazo.Network.UDP.Server.Listener.Packets.IncomingUDPServerPacket;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A UDP listener: binds a socket and runs ReadIncomingDataThread on it until stopped.
 */
public class UDPListener
{

    DatagramSocket fSocket;
    /**
     * Volatile, so a value written on one thread is seen by getters called on another; package
     * visibility lets classes in this package update these fields.
     */
    volatile long fBytesIn = 0;
    volatile IncomingUDPServerPacket fLastIncomingPacket;
    private final int fReadBufferSize;
    private volatile boolean fActive = false;
    private ReadIncomingDataThread fReadThread;

    public UDPListener(int readBufferSize)
    {
        fReadBufferSize = readBufferSize;
    }

    public synchronized void start(InetSocketAddress address) throws SocketException
    {
        fSocket = new DatagramSocket(address);
        fActive = true;
        fReadThread = new ReadIncomingDataThread(this);
        fReadThread.start();
    }

    public synchronized void stop() throws InterruptedException
    {
        fActive = false;
        if (fSocket != null)
        {
            // Closing makes any receive blocked on this socket throw SocketException; join then
            // waits for the reader thread to finish.
            fSocket.close();
        }
        if (fReadThread != null)
        {
            fReadThread.join();
        }
    }

    public boolean isActive()
    {
        return fActive;
    }

    public int getReadBufferSize()
    {
        return fReadBufferSize;
    }

    public int getLocalPort()
    {
        // Reports the port actually bound, which differs from the requested one when the address
        // asked for port 0; needs start to have run first.
        return fSocket.getLocalPort();
    }

    public long getBytesIn()
    {
        return fBytesIn;
    }

    public IncomingUDPServerPacket getLastIncomingPacket()
    {
        return fLastIncomingPacket;
    }
}
