/*
 * Holds a raw list that getAreas hands out as is. activateAll casts each element to ActiveArea and
 * activates it.
 */
package com.telsator.reader.dmobjects;

import java.util.ArrayList;

public final class ActiveAreaList
{
	private ArrayList areas = new ArrayList();

	public void activateAll()
	{
		for(int i=0; i<areas.size(); ++i)
		{
			((ActiveArea)areas.get(i)).activate();
		}
	}

	public ArrayList getAreas()
	{
		return areas;
	}
}
