/*
 * Runs the favourites and settings backup off the UI thread behind an empty screen, then finishes
 * with a result for the caller. The result is RESULT_OK with the backup location as the data URI,
 * or RESULT_CANCELED if either backup throws.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obletix.help.SyncHelper;

public class ExportActivity extends AppCompatActivity {

	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.emptyscreen);
		
		// Kept so the background Runnable can pass this activity to SyncHelper and WorkPaths.
		activity = this;
		
		Intent startIntent = getIntent();
        startIntent.getAction();
        
        new Thread(new Runnable() {
		public void run() {
    		try {

    			SyncHelper.backupFavorites(activity);
    			SyncHelper.backupSettings(activity);
    			
    	        // setResult and finish run back on the UI thread through runOnUiThread.
    	        runOnUiThread(new Runnable() {
    	        public void run() {
    	        	returnIntent(true);
    	        }
    	        });
    			
    		}
            catch (Exception e) {
            	e.printStackTrace();
                runOnUiThread(new Runnable() {
                public void run() {
                	returnIntent(false);
                }
                });
            	
            }

		}
    	}).start();		
	}
	

	
    private void returnIntent(boolean isOK) {
        Intent intent = new Intent();

        if (isOK) {
        	String internalPath = WorkPaths.getBackupSyndPath(activity);
        	// The backup path is parsed as given, with no scheme added, and is returned as the
        	// result data.
        	Uri internalPathUri = Uri.parse(internalPath);
	        intent.setData(internalPathUri);
	        setResult(Activity.RESULT_OK, intent);	
        }
        else {
	        setResult(Activity.RESULT_CANCELED, intent);	
        }
        
        ExportActivity.this.finish();  
    }	
}
