/*
 * Holds the current profile, a list of profiles, and a modified flag.
 */
package com.FendaRen.data;

import java.util.ArrayList;

public class PBCProfileManager 
{
	public PBCProfile _currentProfile;
	public ArrayList<PBCProfile> _profiles;
	
	public boolean _modified;
}
