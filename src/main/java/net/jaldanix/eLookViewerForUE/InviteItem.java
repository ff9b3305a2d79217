/*
 * Holds one invitation's name, email and numeric ID, all fixed at construction and displayed by
 * InviteList_Adapter.
 */
package net.jaldanix.eLookViewerForUE;

public class InviteItem {
	private String m_strName;
	private String m_strEmail;
	private	int m_intID;
	
	public InviteItem(String _name,String _email,int _id){
		m_strName = _name;
		m_strEmail = _email;
		m_intID = _id;
	}
	public String getName(){
		return m_strName;
	}
	public String getEmail(){
		return m_strEmail;
	}
	public int getID(){
		return m_intID;
	}
}
