/*
 * Stand-in for the UAServer video-surveillance server, which can't be had. It answers on TCP, one
 * UniMSG in (read to its end) and one out, what libElvSDK sends:
 * - login (<APP>UARGBASIC</APP>): UserID and Pass checked against TblUser's Password column,
 *   answered <UniMSG><SessionID>n</SessionID></UniMSG>, or a reply without SessionID;
 * - every other message runs only for the account of its AuthUser and AuthPass, checked the same way;
 * - RunOnlineJob / ExecuteSQLReturnRows: the given SQL run as it is on an H2 database seeded from
 *   a SQL file, each row answered as a <Line> with one element a column;
 * - PTZ (ExecParameter) and SetDO (ExecIO through HermesDDS): carried out into TblCommandLog.
 * Its database is jdbc:h2:mem:uaserver-PORT while it runs.
 * Run: UAServer PORT SEED.sql [BIND-ADDRESS, 127.0.0.1 unless given]
 */
package net.jaldanix.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UAServer implements Closeable {
	/** What UniMSG travels in; libElvSDK decodes replies with its m_strEncodetype, BIG5. */
	static final Charset WIRE = Charset.forName("Big5");
	private final ServerSocket listener;
	private final Connection db;
	private final Thread acceptor;
	private int m_nLastSession = 0;

	public UAServer(int port, String seedFile, String bindAddress) throws IOException, SQLException {
		db = DriverManager.getConnection("jdbc:h2:mem:uaserver-" + port + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE");
		try (Statement st = db.createStatement()) {
			st.execute("DROP ALL OBJECTS");
		}
		try (Reader seed = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			RunScript.execute(db, seed);
		}
		try (Statement st = db.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS TblCommandLog (NodeKey VARCHAR(64), Command VARCHAR(64), CommandValue VARCHAR(64))");
		}
		listener = new ServerSocket(port, 50, InetAddress.getByName(bindAddress));
		acceptor = new Thread("UAServer") {
			public void run() {
				while (!listener.isClosed()) {
					try (Socket client = listener.accept()) {
						client.setSoTimeout(10000);
						String request = new String(client.getInputStream().readAllBytes(), WIRE);
						client.getOutputStream().write(answer(request).getBytes(WIRE));
					} catch (IOException e) {
						// closed, or a client that went away
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		String bind = args.length > 2 ? args[2] : "127.0.0.1";
		new UAServer(Integer.parseInt(args[0]), args[1], bind);
		System.out.println("UAServer listening on " + bind + ":" + args[0]);
		Thread.currentThread().join();
	}

	@Override
	public void close() throws IOException {
		listener.close();
		try {
			// The port is free once the thread blocked in accept has let go of it.
			acceptor.join(5000);
			db.close();
		} catch (SQLException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	synchronized String answer(String request) {
		try {
			Element msg = parse(request);
			String msgType = text(msg, "MsgType");
			if (text(msg, "APP").equals("UARGBASIC"))
				return login(text(msg, "UserID"), text(msg, "Pass"));
			if (!known(text(msg, "AuthUser"), text(msg, "AuthPass")))
				return error("not authorized");
			if (msgType.equals("RunOnlineJob"))
				return rows(text(parse(text(msg, "JobUniMsg")), "SQLCommand"));
			if (msgType.equals("ExecParameter")) {
				Element ptz = parse(text(msg, "Parameter"));
				return carryOut(text(ptz, "NodeKey"), text(ptz, "Command"), text(ptz, "Degree"));
			}
			if (text(msg, "Command").equals("SetDO"))
				return carryOut(text(msg, "NodeKey"), "SetDO", text(msg, "OnOff"));
			return error("unknown message");
		} catch (Exception e) {
			return error(e.getMessage());
		}
	}

	private String login(String user, String password) throws SQLException {
		return known(user, password) ? "<UniMSG><SessionID>" + (++m_nLastSession) + "</SessionID></UniMSG>" : error("login failed");
	}

	private boolean known(String user, String password) throws SQLException {
		try (PreparedStatement st = db.prepareStatement("SELECT OID FROM TblUser WHERE UserID = ? AND Password = ?")) {
			st.setString(1, user);
			st.setString(2, password);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next();
			}
		}
	}

	private String rows(String sql) throws SQLException {
		StringBuilder reply = new StringBuilder("<UniMSG>");
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				reply.append("<Line>");
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String column = meta.getColumnLabel(i);
					String value = rs.getString(i);
					reply.append('<').append(column).append('>').append(value == null ? "" : escape(value))
							.append("</").append(column).append('>');
				}
				reply.append("</Line>");
			}
		}
		return reply.append("</UniMSG>").toString();
	}

	private String carryOut(String nodeKey, String command, String value) throws SQLException {
		try (PreparedStatement st = db.prepareStatement("INSERT INTO TblCommandLog VALUES (?, ?, ?)")) {
			st.setString(1, nodeKey);
			st.setString(2, command);
			st.setString(3, value);
			st.executeUpdate();
		}
		System.out.println("UAServer: " + command + " " + value + " on " + nodeKey);
		return "<UniMSG><Result>OK</Result></UniMSG>";
	}

	private static String error(String message) {
		return "<UniMSG><Error>" + escape(String.valueOf(message)) + "</Error></UniMSG>";
	}

	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
