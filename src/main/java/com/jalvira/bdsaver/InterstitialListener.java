/*
 * Reacts to the interstitial ad's lifecycle on behalf of the main activity. Whether loading
 * succeeds or fails, it first dismisses the progress dialog passed in. On success it also logs,
 * sets the activity's enabled field and shows the ad, but only while helper.inForeground is true.
 * On close it reads two shared helper flags under a lock and may post debug toasts.
 */
package com.jalvira.bdsaver;

import android.app.ProgressDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import util.helper;

class InterstitialListener extends AdListener
{
	final MainActivity activity;
	final ProgressDialog progressDialog;
	final InterstitialAd interstitial;
	InterstitialListener(MainActivity activity,ProgressDialog progressDialog,InterstitialAd interstitial)
	{
		this.activity=activity;
		this.progressDialog=progressDialog;
		this.interstitial=interstitial;
	}
	  @Override
	  public void onAdOpened()
	  {
	    super.onAdOpened();
	  }

	  @Override
	  public void onAdClosed()
	  {
	     super.onAdClosed();
	     // Both flags are read while holding helper.stateLockObj, so the two checks see one
	     // consistent state.
	     synchronized (helper.stateLockObj) 
	     {
	    	 if(helper.pendingFlag)
	    	 {
	    		 helper.postToastIfDebug(helper.protect("054176219218209154140192225218218209216140191209223223213219218140177228224209218208209208"));
	    	 }
	    	 if(helper.idleFlag)
	    	 {
					helper.postToastIfDebug(helper.protect("018104147146137082"));
	    	 }
		}
	  }
	   @Override
	   public void onAdFailedToLoad(int errorCode)
	   {
		    super.onAdFailedToLoad(errorCode);
		    try
			{
				// Dismissal errors are swallowed so that a dialog which is already gone cannot
				// break the callback.
				if(progressDialog!=null)
	   		    	progressDialog.dismiss();
	        }
	   		catch(Exception e){}
	   }
	   @Override
	   public void onAdLoaded()
	   {
		   try
			{
		   	if(progressDialog!=null)
		   		progressDialog.dismiss();
			}
			catch(Exception e){}
	     
			helper.appendLog(helper.protect("034174179185184185179101101166169169169169101180179"));
			activity.enabled=true;
		   // In the background the ad stays loaded; this listener does not show it later.
		   if(helper.inForeground)
		   		interstitial.show();
	   }
}
