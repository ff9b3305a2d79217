package net.jaldanix.SDK;

/**
 * One digital output, filled by DOInfoContentHandler from a Line of the DO list. m_oPos is the
 * Line's index.
 */
public class DO_entity {
	public int m_oPos;
	public String m_ostrName;
	public String m_ostrOID;
	public String m_ostrDeviceOID;
	public String m_ostrDeviceNode;
}
