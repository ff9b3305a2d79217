/*
 * Shows InviteItem rows, each with a name, an email, and accept and refuse buttons. Rows are
 * inflated once per position and cached. The two listeners passed in are shared by every row, and
 * each button carries its row's holder as a tag so a listener can reach that row's views. Text is
 * refilled from the item on each getView.
 */
package net.jaldanix.eLookViewerForUE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class InviteList_Adapter extends ArrayAdapter<InviteItem> {

    HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();
    int ResourceId;
    Context m_context;
    List<InviteItem> invite_list;
    /**
     * One listener instance serves all accept buttons and another serves all refuse buttons; they
     * can tell rows apart only through the clicked view's tag.
     */
    public View.OnClickListener onlistener;
    public View.OnClickListener offlistener;
    
    public InviteList_Adapter(Context context,int textViewResourceId,List<InviteItem> objects, View.OnClickListener _onlistener, View.OnClickListener _offlistener){
    	
    	super(context, textViewResourceId, objects);
    	m_context = context;
    	ResourceId = textViewResourceId;
    	invite_list = objects;
        onlistener = _onlistener;
        offlistener = _offlistener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View row = null;
    	InviteHolder holder = null;
    	if(PosViewMap.get(position) == null)
    	{
    		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		row = inflater.inflate(ResourceId, parent, false);
    			
    		holder = new InviteHolder();
    		holder.name =(TextView)row.findViewById(R.id.InviteNickName);
    		holder.email = (TextView)row.findViewById(R.id.InviteEmail);
    		holder.accept = (Button)row.findViewById(R.id.acceptBtn);
            // Listeners are attached only when a row is first inflated, so replacing onlistener or
            // offlistener later affects only rows built afterwards.
            holder.accept.setOnClickListener(onlistener);
            holder.refuse = (Button)row.findViewById(R.id.refuseBtn);
            holder.refuse.setOnClickListener(offlistener);
            
    		PosViewMap.put(position, row);
    		row.setTag(holder);
            // The holder stores no position or item ID; from a button's tag, a listener can reach
            // only that row's text views and buttons.
            holder.accept.setTag(holder);
            holder.refuse.setTag(holder);
            
    	}else{
    			row = PosViewMap.get(position);
    			holder =(InviteHolder) row.getTag();
        }
    	
    	InviteItem item = getItem(position);
    	holder.name.setText(item.getName());
    	holder.email.setText(item.getEmail());

    	return row;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	// Clears the cache so that rows, along with their button wiring, are rebuilt after the
    	// list changes.
    	PosViewMap.clear();
    	super.notifyDataSetChanged();
    }
    
    public static class InviteHolder{
    	TextView name;
    	TextView email;
    	Button accept;
    	Button refuse;
    }
    
}
