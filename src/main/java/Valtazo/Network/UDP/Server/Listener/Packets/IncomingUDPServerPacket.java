/*
 * Keeps the payload of one received datagram with the listener that received it and the packet
 * received before it, so packets chain back from newest to oldest.
 */
package Valtazo.Network.UDP.Server.Listener.Packets;

import Valtazo.Network.UDP.Server.Listener.UDPListener;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * One datagram received by a UDPListener, linked to the packet received before it.
 */
public class IncomingUDPServerPacket
{

    private final UDPListener fListener;
    private final byte[] fData;
    private final IncomingUDPServerPacket fPreviousPacket;

    public IncomingUDPServerPacket(UDPListener listener, DatagramPacket datagram, IncomingUDPServerPacket previousPacket)
    {
        fListener = listener;
        // Copies only offset to offset plus length into a new array, so reuse of the datagram's
        // buffer leaves this payload unchanged; 5 bytes in a 1024-byte buffer give a 5-byte array.
        fData = Arrays.copyOfRange(datagram.getData(), datagram.getOffset(), datagram.getOffset() + datagram.getLength());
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

    public IncomingUDPServerPacket getPreviousPacket()
    {
        return fPreviousPacket;
    }
}
