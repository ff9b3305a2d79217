/*
 * Shows DeviceItem rows in a list: each position gets one row, inflated once and cached, then
 * refilled from its item on every getView with a status dot colored by the item's status code.
 * notifyDataSetChanged drops the cache so that rows are rebuilt after the data changes.
 */
package net.jaldanix.eLookViewerForUE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class DeviceList_Adapter extends ArrayAdapter<DeviceItem> {
	
	/**
	 * Holds one cached row per position. convertView is ignored, so rows are never recycled
	 * between positions and stay in memory until the next notifyDataSetChanged.
	 */
	HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();
	Context context;
	int ResourceId;
	List<DeviceItem> deviceList;
	
	public DeviceList_Adapter(Context _context,int textViewResourceId, List<DeviceItem> objects){
		super(_context, textViewResourceId, objects);
		context = _context;
		ResourceId = textViewResourceId;
		deviceList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		DeviceHolder holder = null;
		// The first call for a position inflates and caches a row; later calls reuse the cached
		// row and reach its holder through the view tag.
		if(PosViewMap.get(position) == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent, false);
			
            holder = new DeviceHolder();
            holder.DeviceName = (TextView)row.findViewById(R.id.device_name);
            holder.Owner = (TextView)row.findViewById(R.id.owner_mail);
            holder._position = position;
            holder.Status = (ImageView)row.findViewById(R.id.device_status);
			PosViewMap.put(position, row);
			row.setTag(holder);
		}else{
			row = PosViewMap.get(position);
			holder = (DeviceHolder) row.getTag();
		}
		DeviceItem item = getItem(position);
		holder.DeviceName.setText(item.getDeviceName());
		holder.Owner.setText(item.getOwner());
		holder._position = position;
		// OwnerID takes the role ID and DeviceID takes the role name.
		holder.OwnerID = item.getRoleID();
		holder.DeviceID = item.getRoleName();
		
		// "0" shows gray, "1" green and "2" orange; any other code, including "", hides the dot
		// but keeps its space, because it uses INVISIBLE rather than GONE.
		String statusString = item.getStatus();
		if (statusString.equals("0"))
		{
			holder.Status.setVisibility(View.VISIBLE);
			holder.Status.setBackgroundResource(R.drawable.gray);
		}
		else if (statusString.equals("1"))
		{
			holder.Status.setVisibility(View.VISIBLE);
			holder.Status.setBackgroundResource(R.drawable.green);
		}
		else if (statusString.equals("2"))
		{
			holder.Status.setVisibility(View.VISIBLE);
			holder.Status.setBackgroundResource(R.drawable.orange);
		}
		else
			holder.Status.setVisibility(View.INVISIBLE);
		
		return row;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Clearing first makes each following getView inflate a new row, so a position never shows
		// a view built for the old list contents.
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}
	
	public static class DeviceHolder
	{
		TextView DeviceName;
		TextView Owner;
		ImageView Status;
		String OwnerID;
		String DeviceID;
		int _position;
	}
	
}
