/*
 * Runs a loop that blocks on the listener's socket and receives one datagram per pass into a new
 * buffer sized by the listener. It adds each datagram's length to the listener's incoming byte
 * count and wraps the datagram in a packet object chained to the previous last packet. Because
 * receive blocks, isActive is checked again only after a datagram arrives or an exception is
 * thrown.
 */
package Valtazo.Network.UDP.Server.Listener;

import Valtazo.Network.UDP.Server.Listener.Packets.IncomingUDPServerPacket;

import java.io.IOException;
import java.net.DatagramPacket;

class ReadIncomingDataThread extends Thread
{

    private UDPListener fMyUDPListener;

    public ReadIncomingDataThread(UDPListener myUDPListener)
    {
        fMyUDPListener = myUDPListener;
    }

    @Override
    public void run()
    {
        while (fMyUDPListener.isActive())
        {
            try
            {
                // A new array on each pass, so this loop never reuses a buffer already handed to
                // an earlier packet.
                byte[] lMsg = new byte[fMyUDPListener.getReadBufferSize()];
                DatagramPacket incommingDatagramPacket = new DatagramPacket(lMsg, lMsg.length);
                fMyUDPListener.fSocket.receive(incommingDatagramPacket);
                fMyUDPListener.fBytesIn += incommingDatagramPacket.getLength();
                fMyUDPListener.fLastIncomingPacket = new IncomingUDPServerPacket(fMyUDPListener, incommingDatagramPacket, fMyUDPListener.fLastIncomingPacket);
            }
            catch (IOException ex)
            {
            }
            catch (Exception ex)
            {
            }
        }
        System.out.println("UDP Listener read incoming data thread interrupted.");
    }
}
