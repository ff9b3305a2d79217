/*
 * Lists strings, such as IP addresses, with one cached row per position. Each row's tag is its
 * TextView, so getIPAddress can read back the displayed text from a clicked row.
 * notifyDataSetChanged empties the cache so rows are rebuilt.
 */
package net.jaldanix.eLookViewerForUE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IPAdapter extends ArrayAdapter<String>{
	
	/**
	 * Rows are cached by position and convertView is ignored; entries stay until
	 * notifyDataSetChanged runs.
	 */
	private HashMap<Integer,View> PosViewMap = new HashMap<Integer, View>();
	private HashMap<String,String> IPAddressMap = new HashMap<String, String>();
	private List<String> ipList = new ArrayList<String>();
	private Context context;
	private int ResourceId;
	
	public IPAdapter(Context _context, int _textViewResourceId, List<String> object, HashMap<String,String> ipMap){
		super(_context, _textViewResourceId, object);
		context = _context;
		ResourceId = _textViewResourceId;
		IPAddressMap = ipMap;
		ipList = object;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View row = null;
		TextView holder = null;
		if(PosViewMap.get(position) == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent, false);
			
			holder =  (TextView)row.findViewById(R.id.item_name);
			PosViewMap.put(position, row);
			// The tag is the TextView itself, not a holder object, so getIPAddress works only on
			// rows built here.
			row.setTag(holder);
		}else{
			row = PosViewMap.get(position);
			holder = (TextView)row.getTag();
		}
		String item = getItem(position);
		holder.setText(item);
		return row;
	}
	
	/**
	 * The tag is the row's TextView set in getView, so this returns the text that the row shows.
	 */
	public String getIPAddress(View view){
		return ((TextView)view.getTag()).getText().toString(); 
	}
	
	@Override
	public void notifyDataSetChanged() {
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}
	
}
