/*
 * Stand-in for the native libraries libHermes and libUniTask, which can't be had: a Robolectric
 * shadow of net.jaldanix.SDK.libUniTask (named in robolectric.properties). Submit is one TCP
 * exchange with the server; SubmitHermes makes the same exchange through the HermesDDS relay of
 * the local proxy that ShadowHermesProxy runs.
 */
package net.jaldanix.stubs;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.jaldanix.SDK.libUniTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(libUniTask.class)
public class ShadowLibUniTask {
	@Implementation
	protected void CreateUniTask(int nTaskType) {
	}

	@Implementation
	protected void ReleaseUniTask() {
	}

	@Implementation
	protected String Submit(String szHostAddr, String szUniMSG, int nHostPort) {
		return exchange(szHostAddr, nHostPort, szUniMSG);
	}

	/** The relay carries the messages of a member logged in to the running local proxy only. */
	@Implementation
	protected String SubmitHermes(String szHostAddr, String szUniMSG, int nHostPort, String strSrcRoleID,
			String strSrcPwd, String strDstRoleID, String strDstRoleName) {
		String relay = ShadowHermesProxy.relayFor(strSrcRoleID);
		return relay == null ? "" : exchange(relay, nHostPort, szUniMSG);
	}

	@Implementation
	protected String EncodeMD5(String strText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strText.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the message, reads the reply to its end and hands its bytes back one char each
	 * (ISO-8859-1), as the native library does; "" when nothing answers.
	 */
	static String exchange(String host, int port, String message) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 3000);
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(message.getBytes(UAServer.WIRE));
			socket.shutdownOutput();
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return "";
		}
	}
}
