/*
 * Transparent activity that, on creation, stores the grid position once, reposts the notification
 * panel, reads the "DO" extra and finishes.
 */
package com.GalnoVik.playerService;

import android.app.Activity;
import android.os.Bundle;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.kajaru.videopopup.R;

public class NotificationReturnSlot extends Activity {
	
	 String action;
	 public static int currentSongIndex = 0;
	 public static int flag_open_video = 1;
	 public static String url3;
	 
	    NotificationPanel panel;

	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		
	        setContentView(R.layout.transp);

	        // flag_open_video is static, so the current grid position is copied only on the first
	        // creation in the process.
	        if(flag_open_video == 1){
	        	currentSongIndex = GridViewVideoAdapter.currentpos;
	        	flag_open_video++;
	        	}
	   	  
	    // If the intent has no extras, the exception is swallowed and action stays null, which
	    // leads to finish.
	    try{
	        panel = new NotificationPanel(this);
	        action = (String) getIntent().getExtras().get("DO");
	       
	    }
	        catch(Exception e){
	    }

	        if (action == null) {
	            finish();
	        } else if (action.equals("playpause")) {
	        } else if (action.equals("stop")) {
	        } else if (action.equals("next")) {
	        }
	        else if (action.equals("openvideo")) {
	        }
			
	        finish();
	    }

}
