package com.jalvira.bdsaver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import app.support.text.util.TextBuilder;

import util.helper;

/**
 * Sends a report off the UI thread, then shows a success or failure dialog on the UI thread.
 */
class ResultDialogTask extends AsyncTask<Void, Void, String> {

	String host;
	String port;
	String token;
	Activity dialogContext;

	final MainActivity mainActivity;
	
	@Override
    protected String doInBackground(Void... params) {
		
		// Runs on a background thread, so it must not touch views.
		return(helper.sendReport(host,port,token));
	}
	
	@Override
    protected void onPostExecute(String result) {
		

		 // Success is decided by a fixed prefix of the reply. A null reply goes to the failure
		 // branch, whose message is then null.
		 if((result!=null)&&result.startsWith(helper.protect("022128162144144146160160160"))){
			// The main form fields are filled with host and port only on success.
			mainActivity.emailText.setText(host);
			mainActivity.passwordField.setText(port);
			AlertDialog alertDialog = new AlertDialog.Builder( dialogContext ).create();
			alertDialog.setTitle(result);


				// Sound failures are ignored so the dialog still shows.
				try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone ringtone = RingtoneManager.getRingtone(dialogContext , notification);
					ringtone.play();
				} catch (Exception e) {}
				ClipboardManager clipboard = (ClipboardManager)  mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				StringBuilder clipText = new StringBuilder();
				clipText.append(helper.protect("034154184170183101116101149166184184188180183169101"));
				TextBuilder.appendParts(clipText, host, "016065065065065");
				// The clipboard text holds the host, followed by the port appended here.
				ClipData clip = ClipData.newPlainText(helper.protect("033151181167180098113098146163181181185177180166"), clipText.append(port).toString()); 
				clipboard.setPrimaryClip(clip);



			
			alertDialog.setMessage(helper.protect("142374396402399317370400386399317358353317332397382400400404396399385317389382400317383386386395317384396397390386385317401396317394386394396399406331317363396404317397393386382400386317397382400401386317390395317400396394386317400386384402399386317397393382384386331")+ "\r\n\r\n"+helper.protect("021127157143156103074074")+host+"\r\n"+helper.protect("025131148166166170162165151112083")+port);
			alertDialog.setCancelable(false);
		    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,helper.protect("067208167239232253236167218232253236235167167244256167215232250250254246249235167180167202243246250236167245246254167"), new ConfirmClickListener(this));
		    alertDialog.show();
			
			
		}else{
			AlertDialog alertDialog = new AlertDialog.Builder( dialogContext ).create();
			alertDialog.setTitle(helper.protect("079228273273270273205191239267260256274260191275273280191256262256264269191270273191258270269275256258275191280270276273191242260267267260273"));
			alertDialog.setMessage(result);
			alertDialog.setCancelable(false);
		    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,helper.protect("019106147150154140071"), new DismissClickListener(this));
		    alertDialog.show();
		}
		

	}

	public ResultDialogTask(MainActivity mainActivity,
			Activity dialogContext, String host, String port, String userName, String token) {
		
		this.mainActivity = mainActivity;
		this.host=host;
		this.port=port;
		this.token=token;
		this.dialogContext = dialogContext;
		
	}

}
