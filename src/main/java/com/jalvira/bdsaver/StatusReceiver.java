/*
 * Receives broadcasts for the main activity and acts only when the action matches one protected
 * name, compared without regard to case. It parses a numeric state from an extra and logs it.
 * State 1 schedules a DelayedStatusTask built with this receiver to run 500 ms later, and then the
 * message extra is logged.
 */
package com.jalvira.bdsaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import util.helper;

class StatusReceiver extends BroadcastReceiver
{
	
	final MainActivity activity;
	StatusReceiver(MainActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
	   try
	   {
		   // A broadcast without an action is ignored before the comparison, which would otherwise
		   // throw on null.
		   if(intent.getAction()==null)
			   return;
		   if(!intent.getAction().equalsIgnoreCase(helper.protect("018148141146143141")))
			   return;
		   // A missing or non-numeric state throws; the outer catch swallows it, so the message is
		   // not logged either.
		   int state=Integer.parseInt(intent.getStringExtra(helper.protect("021141153151151139152142")));
		   helper.appendLog(helper.protect("066215233246250237231233164199243241241229242232164246233231233237250233232164230253164212237242239237164193164164")+state);
		   if(state==1)
		   {
			   try
			   {
				   // new Handler() binds to the looper of the thread running onReceive; a failure
				   // to create it skips only the delayed task.
				   new Handler().postDelayed(new DelayedStatusTask(this), 500);
			   }
			   catch(Exception e){}
		   }
		   
		   String msg=intent.getStringExtra(helper.protect("016133130149130"));
		   helper.appendLog(helper.protect("061206224237241228222224155223220239220155237224222224228241224223155221244155203228233230228155184155155")+msg);
	   }catch(Exception e){}
	}

}
