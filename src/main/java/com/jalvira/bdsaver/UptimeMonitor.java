/*
 * A background thread that wakes every five seconds. It advances helper.tick, runs
 * helper.periodicTask every 48 ticks (48 × 5 s = 240 s), recomputes service.elapsedSeconds from
 * the start time that StartTouchListener stored, and posts an UptimeDisplayUpdater to the main
 * activity's UI thread. Errors while reading the file are caught inside the loop. Any other
 * exception, including an interrupt during sleep, ends the thread.
 */
package com.jalvira.bdsaver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import util.helper;

class UptimeMonitor extends Thread {
	   final MyVpnService_SONALI service;
	  
	   UptimeMonitor(MyVpnService_SONALI service) {
	       
	       this.service = service;
	   }


	 @Override
	 public void run() {
	     
	  try
	  {
	     while (true) {
	         Thread.sleep(5000);
	         helper.tick();
	         service.tickCounter=service.tickCounter+1;
	         
	         if(service.tickCounter == 48)
	         {
	        	 service.tickCounter = 0;
	        	 helper.periodicTask();
	         }
	         
	         service.elapsedSeconds = service.elapsedSeconds + 1;
	         
	         // startTime defaults to the current time, so a missing or unreadable file gives an
	         // elapsed time of about zero instead of stopping the loop.
	         long startTime=new Date().getTime();
	         long now=new java.util.Date().getTime();
	                
	                // read the stored start time
	                try
	                {
	                        
	                // At most 222 bytes are read, which is far more than the decimal digits of a
	                // millisecond timestamp. Surrounding whitespace is trimmed before parsing.
	                byte[] bytes = new byte[222];
	                      
	                String filename = helper.protect("024095164153157149168094148146");
	                  
	                File f = new File(service.getApplicationContext().getFilesDir() + filename);
	                  
	                    FileInputStream in = new FileInputStream(f);
	                    
	                    int bytesRead = in.read(bytes);
	                                  
	                                
	                    if (bytesRead > 0) {
	                            startTime =Long.parseLong(new String(bytes, 0, bytesRead).trim());
	                    }
	                    
	                   in.close();
	                    
	                
	                }
	                catch (Exception e) {
	                        e.printStackTrace();

	                }
	         
	         service.elapsedSeconds = now - startTime;
	                // Integer division truncates, so 90999 ms becomes 90 seconds.
	                service.elapsedSeconds = service.elapsedSeconds / 1000;

	          helper.mainActivity.runOnUiThread(new UptimeDisplayUpdater(this));

	     }
	  }
	  catch (Exception e)
	  {
		  return;
	  }
	 }
	}
