/*
 * Checks, with no server, how ErrorMapping turns a code into an entry of one of three string
 * arrays, and how three list adapters build their rows. Each adapter is made on the application
 * context and asked for views with a FrameLayout as parent. The tests then read the row's widgets
 * directly.
 */
package net.jaldanix.eLookViewerForUE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import net.jaldanix.WebServices.ErrorMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** ErrorMapping's codes and the rows of the list adapters. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndMessagesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final FrameLayout parent = new FrameLayout(context);

	@Test
	public void codesPickTheirMessage() {
		String[] errors = context.getResources().getStringArray(R.array.WebServicesError);
		String[] warnings = context.getResources().getStringArray(R.array.WebServicesWarning);
		String[] infos = context.getResources().getStringArray(R.array.WebServicesInfo);
		// The array sizes are pinned first, so the index checks below fail plainly if the arrays
		// change length.
		assertEquals(8, errors.length);
		assertEquals(21, warnings.length);
		assertEquals(15, infos.length);
		// The code's letter picks the array, and its number, counting from 1, picks the entry.
		// E00004 gives index 3, W00016 gives index 15, and I00015 gives the last of the 15 infos.
		assertEquals(errors[3], ErrorMapping.getErrorCodeString(context, "E00004"));
		assertEquals(warnings[15], ErrorMapping.getErrorCodeString(context, "W00016"));
		assertEquals(infos[14], ErrorMapping.getErrorCodeString(context, "I00015"));
		// A number past the end of its array, such as 99 against 21 warnings, falls back to
		// Code_not_found, and so does an unknown letter.
		assertEquals(context.getString(R.string.Code_not_found), ErrorMapping.getErrorCodeString(context, "W00099"));
		assertEquals(context.getString(R.string.Code_not_found), ErrorMapping.getErrorCodeString(context, "X1"));
	}

	@Test
	public void deviceRowsShowTheirStatus() {
		// The first three items differ in their third argument and map in order to gray, green and
		// orange. The fourth uses the two-argument constructor.
		DeviceList_Adapter adapter = new DeviceList_Adapter(context, R.layout.item_device, Arrays.asList(
				new DeviceItem("a@example.com", "Lobby", "0", "a", "Lobby", "11"),
				new DeviceItem("b@example.com", "Gate", "1", "b", "Gate", "12"),
				new DeviceItem("c@example.com", "Yard", "2", "c", "Yard", "13"),
				new DeviceItem("d@example.com", "Roof")));
		int[] colours = { R.drawable.gray, R.drawable.green, R.drawable.orange };
		for (int i = 0; i < 3; i++) {
			ImageView status = (ImageView) adapter.getView(i, null, parent).findViewById(R.id.device_status);
			assertEquals(View.VISIBLE, status.getVisibility());
			assertEquals(colours[i], shadowOf(status.getBackground()).getCreatedFromResId());
		}
		// The fourth row still shows its name and owner. Its status view is INVISIBLE rather than
		// GONE, so it keeps its place in the layout.
		View row = adapter.getView(3, null, parent);
		assertEquals("Roof", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals("d@example.com", ((TextView) row.findViewById(R.id.owner_mail)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.device_status).getVisibility());
	}

	@Test
	public void inviteButtonsCarryTheirRow() {
		// A one-element array lets the anonymous listener hand the clicked view's tag back to the
		// test.
		final Object[] clicked = new Object[1];
		View.OnClickListener accept = new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0] = v.getTag();
			}
		};
		// Only the accept listener is given; refuse gets null, and only the refuse button's tag is
		// checked.
		InviteList_Adapter adapter = new InviteList_Adapter(context, R.layout.item_invite,
				Arrays.asList(new InviteItem("Ann", "ann@example.com", 1)), accept, null);
		View row = adapter.getView(0, null, parent);
		assertEquals("ann@example.com", ((TextView) row.findViewById(R.id.InviteEmail)).getText().toString());
		row.findViewById(R.id.acceptBtn).performClick();
		// Both buttons hold the row's own tag object, compared by identity, so a click handler can
		// find its row from the button.
		assertSame(row.getTag(), clicked[0]);
		assertSame(row.getTag(), row.findViewById(R.id.refuseBtn).getTag());
	}

	@Test
	public void serverRowsGiveTheAddressTheyShow() {
		// An empty map is enough here; getIPAddress reads the shown address back from the row
		// view.
		IPAdapter adapter = new IPAdapter(context, R.layout.item_row, Arrays.asList("10.77.88.2"),
				new HashMap<String, String>());
		assertEquals("10.77.88.2", adapter.getIPAddress(adapter.getView(0, null, parent)));
	}

}
