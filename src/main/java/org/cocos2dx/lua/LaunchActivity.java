/*
 * Shows a start screen and asks SDKManager to check permissions. On a successful result, it opens
 * AppActivity after 2.5 seconds and closes itself. Activity results are passed on to SDKManager.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class LaunchActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(com.zenderia.mbeen.android.R.layout.start);// 设置加载界面

		SDKManager.getInstance().checkPermissions(this,new SDKManager.CheckPermissionsListener(){
			@Override
			public void checkResult(SDKManager.checkPermissions result){
				Log.d("Lanuch","check");
				// Any other result leaves this screen open, with nothing scheduled.
				if (result == SDKManager.checkPermissions.SUCCESFUL) {
					Runnable showAppTask = new Runnable() {
						@Override
						public void run(){
							Intent mainIntent = new Intent(LaunchActivity.this, AppActivity.class);
	
							LaunchActivity.this.startActivity(mainIntent);
							// Finishing removes this screen from the back stack, so Back from
							// AppActivity does not return here.
							LaunchActivity.this.finish();
						}
					};
					new Handler().postDelayed(showAppTask, 2500);
				}
			}
		}); 
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
