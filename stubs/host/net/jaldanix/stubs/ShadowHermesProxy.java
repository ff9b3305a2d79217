/*
 * Stand-in for the native libraries libHermes and libHermesProxy, which can't be had: a
 * Robolectric shadow of net.jaldanix.SDK.HermesProxy (named in robolectric.properties).
 * StartServer runs the local proxy on loopback at the listen port. It reads HMLoginThread's CmdType
 * 4 login as XML and answers Step 100 for a non-empty RoleID and Pwd, else (a message that is not
 * well-formed too) Step 101; the roles logged in may then relay messages to the directory server
 * (ShadowLibUniTask.SubmitHermes).
 */
package net.jaldanix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.jaldanix.SDK.HermesProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

@Implements(HermesProxy.class)
public class ShadowHermesProxy {
	private static ServerSocket listener;
	private static Thread acceptor;
	private static String directoryServer;
	private static final Set<String> loggedIn = Collections.synchronizedSet(new HashSet<String>());

	@Implementation
	protected int StartServer(String dirServer, String dirServerPort, String dirServerPort2, String listenPort,
			String upnpPort) {
		final ServerSocket socket;
		try {
			socket = new ServerSocket(Integer.parseInt(listenPort), 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			return -1;
		}
		listener = socket;
		directoryServer = dirServer;
		loggedIn.clear();
		acceptor = new Thread("HermesProxy") {
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						answer(client);
					} catch (IOException e) {
						// closed by StopServer, or a client that went away
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return 0;
	}

	@Implementation
	protected boolean StopServer() {
		if (listener != null) {
			try {
				listener.close();
				// The port is free once the thread blocked in accept has let go of it.
				acceptor.join(5000);
			} catch (IOException | InterruptedException e) {
				return false;
			}
			listener = null;
		}
		loggedIn.clear();
		return true;
	}

	/** The directory server that relays the role's messages, or null when it may not. */
	static String relayFor(String roleID) {
		return listener != null && loggedIn.contains(roleID) ? directoryServer : null;
	}

	private static void answer(Socket client) throws IOException {
		client.setSoTimeout(5000);
		InputStream in = client.getInputStream();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while (!request.toString(StandardCharsets.UTF_8).contains("</UniMSG>") && (len = in.read(buffer)) != -1)
			request.write(buffer, 0, len);
		String roleID = "";
		boolean ok = false;
		try {
			Element message = UAServer.parse(request.toString(StandardCharsets.UTF_8));
			roleID = UAServer.text(message, "RoleID");
			ok = "4".equals(UAServer.text(message, "CmdType")) && !roleID.isEmpty() && !UAServer.text(message, "Pwd").isEmpty();
		} catch (Exception e) {
			// not well-formed: refused
		}
		if (ok)
			loggedIn.add(roleID);
		client.getOutputStream().write(("<UniMSG><Step>" + (ok ? 100 : 101) + "</Step></UniMSG>").getBytes(StandardCharsets.UTF_8));
	}
}
