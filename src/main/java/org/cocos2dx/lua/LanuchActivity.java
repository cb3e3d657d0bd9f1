/*
 * Shows the start layout and starts SDKManager's permission check. Only a SUCCESFUL result
 * schedules the switch to AppActivity 2.5 seconds later and finishes this activity, so a FAILED
 * result leaves the user on this screen. Activity results are forwarded so SDKManager can finish
 * or retry the check.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class LanuchActivity extends Activity {
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(com.zenderia.mbeen.android.R.layout.start);
	        
	        SDKManager.getInstance().checkPermissions(LanuchActivity.this, new SDKManager.CheckPermissionsListener() {
				
				@Override
				public void checkResult(SDKManager.checkPermissions check) {
					Log.d("Lanuch","check");
					if(check == SDKManager.checkPermissions.SUCCESFUL) {
						Runnable run = new Runnable() {
			                @Override
			                public void run() {
			                	Intent intent = new Intent(LanuchActivity.this, AppActivity.class);
				            	startActivity(intent);
				            	finish();
			                }
			            };
		
			            new Handler().postDelayed(run, 2500);
					}
				}
			});
	       
	    }
	 
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Without this forwarding, request 1103 never reaches SDKManager, and a check started
	        // on Android 6 or later would never report back.
	        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
	    }
}
