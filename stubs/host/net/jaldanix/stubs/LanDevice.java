/*
 * Stand-in for a UAServer machine on the LAN, which can't be had: it answers the DISCOVERY
 * datagram on UDP 9300 with a UniMSG naming its manufacturer, ModelName, IP, Port and Name. It
 * binds 9300 as the app does, so it runs in a network namespace of its own (stubs/lan-netns.sh).
 * Run: LanDevice IP PORT NAME (the address and UAServer port that it names)
 */
package net.jaldanix.stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class LanDevice {
	public static void main(String[] args) throws Exception {
		byte[] reply = ("<UniMSG><manufacturer>UA</manufacturer><ModelName>UAServer</ModelName><IP>" + args[0]
				+ "</IP><Port>" + args[1] + "</Port><Name>" + args[2] + "</Name></UniMSG>").getBytes(UAServer.WIRE);
		try (DatagramSocket socket = new DatagramSocket(9300)) {
			System.out.println("LanDevice " + args[2] + " answering on UDP 9300");
			byte[] buffer = new byte[1024];
			while (true) {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				String message = new String(request.getData(), 0, request.getLength(), UAServer.WIRE);
				if (message.contains("<MsgType>DISCOVERY</MsgType>"))
					socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			}
		}
	}
}
