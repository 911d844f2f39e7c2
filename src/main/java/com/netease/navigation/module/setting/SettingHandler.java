/*
 * Drives a simulated progress bar for restore-defaults, paired with RevertTask. Message 0 carries
 * a percentage in arg1 and reposts itself 10 points higher every 300 ms. Message 1 records that
 * the task has finished and its result. The dialog is dismissed only once the task has reported
 * and progress has passed 90.
 */
package com.netease.navigation.module.setting;

import android.os.Handler;
import android.os.Message;

class SettingHandler extends Handler {
	final SettingActivity activity;
	private boolean finished;
	private boolean revertSucceeded;
	
	SettingHandler(SettingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		  case 0 :{
			int value = msg.arg1;
			int max   = 100;
		    // Values of 100 and above are not shown, but the loop keeps counting past 100 until
		    // the task reports. For example, if the task reports while arg1 is 40, steps 50 to 90
		    // still run and the dialog closes on the 100 message, about 3 seconds after the start.
		    if(value < max){
		    	//update progress if target is less than 100
		    	this.activity.progressDialog.setProgress(value);
		    }
		    //a new run starts at 0, so clear the finished flag
		    if(value == 0){
		    	this.finished = false;
		    }
	    	//finish once the task has reported and progress passed 90, otherwise keep advancing
		    if(this.finished && value > 90){
		    	this.activity.progressDialog.dismiss();
		    	this.activity.showOptimizeResult(this.revertSucceeded);
		    }else{
		    	// Message.obtain leaves what at 0, so the repost comes back into this same case.
		    	Message newMsg = Message.obtain();
		    	newMsg.arg1    = value + 10;
		    	this.activity.handler.sendMessageDelayed(newMsg, 300);
		    }
		    break;
		  }
		  case 1 :{
			this.finished        = true;
			this.revertSucceeded = (Boolean)msg.obj;
			break;
		  }
		  default:
		  break;
		}
		
	}
}
