/*
 * Stand-in for the HermesDDS member web service (SOAP 1.1 over HTTP), which can't be had. It keeps
 * members in memory by account, with nickname, Google mail and password (the MD5 that the app
 * sends): Member_App_Action adds one (I00001; W00016 when the account exists), Member_App_Up
 * changes a password (I00002; W00002 for an unknown account). s50's URL stays as written: the
 * JVM setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT points it here.
 * Run: MemberService PORT
 */
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MemberService implements Closeable {
	private static final String NAMESPACE = "http://ws.service.example";
	private final HttpServer server;
	/** account -> { nickName, googleMail, password } */
	private final Map<String, String[]> members = new ConcurrentHashMap<String, String[]>();

	public MemberService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String api = "";
				String code;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
							.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
					Element call = firstElement(body);
					api = call.getLocalName();
					code = answer(api, call);
				} catch (Exception e) {
					code = "E00003";
				}
				byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
						+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + api + "Response xmlns=\""
						+ NAMESPACE + "\"><" + api + "Result><errorCode>" + code + "</errorCode></" + api
						+ "Result></" + api + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new MemberService(Integer.parseInt(args[0]));
		System.out.println("Member web service on 127.0.0.1:" + args[0]
				+ "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + args[0]);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private String answer(String api, Element call) {
		String account = value(call, "account");
		String password = value(call, "password");
		if (account.isEmpty() || password.isEmpty())
			return "W00001";
		if (api.equals("Member_App_Action")) {
			String[] member = { value(call, "nickName"), value(call, "googleMail"), password };
			return members.putIfAbsent(account, member) == null ? "I00001" : "W00016";
		}
		if (api.equals("Member_App_Up")) {
			String[] member = members.get(account);
			if (member == null)
				return "W00002";
			member[2] = password;
			return "I00002";
		}
		return "E00003";
	}

	private static String value(Element call, String name) {
		NodeList nodes = call.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static Element firstElement(Element parent) {
		Node node = parent.getFirstChild();
		while (!(node instanceof Element))
			node = node.getNextSibling();
		return (Element) node;
	}
}
