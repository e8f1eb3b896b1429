/*
 * Starts the reader for one issue when a broadcast arrives. It first makes sure a WWUmsReceiver
 * exists, so USB mass-storage changes are watched, then reads the issue path and id extras, gets a
 * reader intent from DMExternal and starts it. A broadcast without a path launches nothing.
 */
package com.bn.nook.wwreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telsator.apis.DMExternal;

public class LaunchIntentReceiver extends BroadcastReceiver {
	private static final String TAG = "LaunchIntentReceiver";
	
	/**
	 * Created on the first broadcast this instance handles and reused after that, so the storage
	 * listener is registered once per instance.
	 */
	private WWUmsReceiver umsReceiver = null;

	@Override
    public void onReceive( Context context, Intent intent ) {
		
    	//get the ums receiver
		if( umsReceiver == null ){ 
			Log.d( TAG , " onReceive istantiating WW UMSReceiver ");
			umsReceiver = new WWUmsReceiver( context );			
		} else {
			Log.d( TAG , "onReceive WW UMSReceiver previously instantiated .. ignoring ");
		}
		
    	//get the extras
    	String issuePath = intent.getStringExtra( "com.bn.nook.intent.extra.wwreader.issue.path" );
    	// A missing id falls back to 0.
    	int issueId = intent.getIntExtra( "com.bn.nook.intent.extra.wwreader.issue.id", 0 );
    	
        //build the reader intent
    	if( issuePath == null ) { 
    		Log.w( TAG, "Ignoring intent to launch WWReader as issuePath is null");
    	} else {
	        Intent readerIntent = DMExternal.buildReaderIntent( context, issuePath, issueId );     
	        
	        //launch it if we have something to launch
	        readerIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	        // NEW_TASK is needed to start an activity from a receiver's non-activity context;
	        // CLEAR_TOP removes activities stacked above an existing reader.
	        readerIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        
	        context.startActivity( readerIntent );
    	}
    }
}
