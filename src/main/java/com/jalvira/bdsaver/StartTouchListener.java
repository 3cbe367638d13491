/*
 * Handles a touch on the start control by resetting the connection state and asking for a new
 * connection. It registers the device receiver only while helper.deviceReceiver is null, refreshes
 * the time display under timeLock, clears the stop flag and wakes a thread waiting on connectLock.
 * It then writes the start time in epoch milliseconds to a file in the app's files directory,
 * which UptimeMonitor reads back to compute the uptime.
 */
package com.jalvira.bdsaver;

import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import logging.extra.text.util.LogExtra;

import util.helper;

class StartTouchListener implements View.OnTouchListener{
	final MainActivity activity;
    StartTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onTouch(View view, MotionEvent event) {
		
		helper.startTouched = true;
		
		if(helper.deviceReceiver == null)
		{
			try{
				IntentFilter filter = new IntentFilter(helper.protect("018148141146143141"));
				filter.addAction(helper.protect("018148141146143141"));
				activity.registerReceiver(activity.getDeviceReceiver(), filter);
				helper.log(helper.protect("051182207212209207134134200216213199202201199217218134216203205207217218203216203202"));
				
			}catch(Exception e)
			{
				
			}
		}


		helper.log(helper.protect("039163193183188181110177186189195178180186175192179110139110")+helper.statusInfo);
		
		helper.log("");
		
		helper.log("");
		
		helper.log(helper.protect("129303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303303"));
		
		helper.log("");
		helper.log("");
		
		LogExtra.log(new StringBuilder().append(helper.protect("082248249230247249238243236197231254197235238243236234247197210210210210210210210210210210210210210210210210253253210210210210210210210210210210")), helper.logTarget);
		
		
		synchronized (helper.timeLock) {
		
			activity.refreshTimeLeft();
			
		}
		
		helper.statusMessage="";
		
		helper.stopRequested=false;

		// The flag is set inside the lock before notify, so a thread woken on connectLock sees
		// connectRequested already true. notify wakes only one waiting thread.
		synchronized (helper.connectLock) {
			helper.connectRequested = true;
			helper.connectLock.notify();
		}
		
		helper.setEnabled(true);
		
		synchronized (helper.stateLock) { 
			helper.startPending = true;
		   }

		helper.log(helper.protect("105284327325326242294321327309314311310242308331242280315320313311324242256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256256"));
		
		
		try
    	{
			// remember when the connection was started
			String fileName = helper.protect("024095164153157149168094148146");
			// getFilesDir() is joined to the name with no separator added, so the name must bring
			// its own. UptimeMonitor builds the same path, and both must agree.
			File file = new File(activity.getApplicationContext().getFilesDir() + fileName);
			FileOutputStream out = new FileOutputStream(file);

			String startTime = "";
			startTime = startTime + new Date().getTime();
			out.write(startTime.getBytes());
			helper.log
					(helper.protect("025138165156167156161154083096083") + 
					new Date().getTime());
			// A write failure skips close and is ignored, which leaves the earlier start time or a
			// partly written file for UptimeMonitor.
			out.close();

			
    	}catch(Exception e)
    	{
    		
    	}

		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
		
	}

}
