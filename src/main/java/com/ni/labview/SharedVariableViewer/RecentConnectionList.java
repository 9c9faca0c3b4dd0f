package com.ni.labview.SharedVariableViewer;

import java.util.ArrayList;

/** Simple array of strings representing the recently connected servers */
public class RecentConnectionList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public RecentConnectionList() {
		super();
	}
	
	public RecentConnectionList( String [] stringArray ) {
		super();
		loadRecentConnections( stringArray );
	}

	/** (Re-)loads an array of strings representing recently used connections */
	public void loadRecentConnections( String[] stringArray )
	{
		// Replaces all contents. A null array throws NullPointerException, and duplicates in the
		// array are kept.
		clear();
		for( int i=0; i<stringArray.length; i++ )
		{
			add( stringArray[i] );
		}
	}

	/** Add a recent connection to the top of the list, if not already present */
	public void addRecentConnection( String recentConnection )
	{
		// Index 0 is the most recent connection, and an entry already present keeps its position.
		if( !this.contains( recentConnection ) )
		{
			this.add( 0, recentConnection );
		}
	}
	
	/** Move a recent connection to the top of the list, if present */
	public void bumpRecentConnection( String recentConnection )
	{
		if( this.contains( recentConnection ) )
		{
			this.remove( recentConnection );
			this.add( 0, recentConnection );
		}
	}
	
}
