package com.jalvira.bdsaver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import util.helper;

class UptimeMonitor extends Thread {
	   final MyVpnService_SONALI service;
	  
	   UptimeMonitor(MyVpnService_SONALI service1) {
	       
	       this.service = service1;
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
	         
	         long num1=new Date().getTime();
	         long num2=new java.util.Date().getTime();
	                
	                // read the stored start time
	                try
	                {
	                        
	                int pos = 222;
	                      
	                byte[] bytes = new byte[pos];
	                      
	                String filename = helper.protect("024095164153157149168094148146");
	                  
	                File f = new File(service.getApplicationContext().getFilesDir() + filename);
	                  
	                    FileInputStream fi = new FileInputStream(f);
	                    
	                    int bytesRead = fi.read(bytes);
	                                  
	                                
	                    if (bytesRead > 0) {
	                            num1 =Long.parseLong(new String(bytes, 0, bytesRead).trim());
	                    }
	                    
	                   fi.close();
	                    
	                
	                }
	                catch (Exception ff5) {
	                        ff5.printStackTrace();

	                }
	         
	         service.elapsedSeconds = num2 - num1;
	                service.elapsedSeconds = service.elapsedSeconds / 1000;

	          helper.mainActivity.runOnUiThread(new UptimeDisplayUpdater(this));

	     }
	  }
	  catch (Exception ww)
	  {
		  return;
	  }
	 }
	}
