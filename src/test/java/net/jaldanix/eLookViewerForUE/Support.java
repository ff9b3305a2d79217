package net.jaldanix.eLookViewerForUE;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.jaldanix.stubs.UAServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers shared by the tests: the UAServer stand-in on loopback and the app's screens. */
public final class Support {
	public static final int UASERVER_PORT = 8000;

	public static UAServer uaServer() throws Exception {
		return new UAServer(UASERVER_PORT, "stubs/uaserver-seed.sql", "127.0.0.1");
	}

	/** What the UAServer stand-in carried out, "NodeKey Command Value" each. */
	public static List<String> commandLog() throws Exception {
		List<String> log = new ArrayList<String>();
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:uaserver-" + UASERVER_PORT + ";DATABASE_TO_UPPER=FALSE");
				ResultSet rs = db.createStatement().executeQuery("SELECT * FROM TblCommandLog")) {
			while (rs.next())
				log.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
		return log;
	}

	/** Starts, as Android would, the activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String nextStarted(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	public static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Connects from MainActivity by IP to the UAServer stand-in and starts the viewer it opens. */
	public static ActivityController<viewer> viewerAfterLogin(String user, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.txtIP, "127.0.0.1");
		type(main, R.id.txtUserID, user);
		type(main, R.id.txtUserPwd, password);
		main.findViewById(R.id.btnOK).performClick();
		return Robolectric.buildActivity(viewer.class, shadowOf(main).getNextStartedActivity()).setup();
	}
}
