package Valtazo.Network.UDP.Server.Listener.Packets;

import Valtazo.Network.UDP.Server.Listener.UDPListener;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * One datagram received by a UDPListener, linked to the packet received before it.
 */
public class IncomingUDPServerPacket
{

    private final UDPListener fListener;
    private final byte[] fData;
    private final InetAddress fAddress;
    private final int fPort;
    private final IncomingUDPServerPacket fPreviousPacket;

    public IncomingUDPServerPacket(UDPListener listener, DatagramPacket datagram, IncomingUDPServerPacket previousPacket)
    {
        fListener = listener;
        fData = Arrays.copyOfRange(datagram.getData(), datagram.getOffset(), datagram.getOffset() + datagram.getLength());
        fAddress = datagram.getAddress();
        fPort = datagram.getPort();
        fPreviousPacket = previousPacket;
    }

    public UDPListener getListener()
    {
        return fListener;
    }

    public byte[] getData()
    {
        return fData;
    }

    public InetAddress getAddress()
    {
        return fAddress;
    }

    public int getPort()
    {
        return fPort;
    }

    public IncomingUDPServerPacket getPreviousPacket()
    {
        return fPreviousPacket;
    }
}
