/*
 * Holds one digital input's position and name, with no logic or defaults.
 */
package net.jaldanix.SDK;

public class DI_entity {
	public int m_iPos; 
	public String m_istrName;
}
