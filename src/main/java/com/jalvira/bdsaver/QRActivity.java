package com.jalvira.bdsaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import barcode.scanner.core.view.CameraScannerView;
import barcode.scanner.core.view.ScanCallback;

import util.helper;

/**
 * Scans a QR code, decodes its payload and hands the text back to the caller with result code 2.
 */
public class QRActivity extends AppCompatActivity implements ScanCallback {
    private CameraScannerView scanner;
    // Set once the camera permission has been asked for on this screen.
    private boolean cameraAsked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(helper.protect("022156155112159146142161146"), helper.protect("022156155112159146142161146"));

        // The view is created before the permission check. The camera itself starts only in
        // onResume.
        scanner=new CameraScannerView(this);
        setContentView(scanner);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean cameraPermissionStatus= ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA")== PackageManager.PERMISSION_GRANTED;

            cameraAsked = !cameraPermissionStatus;
            if(!cameraPermissionStatus)
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"},1);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Request code 1 matches both requestPermissions calls in this class.
        if(requestCode ==1){

            if(grantResults.length>0){

                boolean cameraAccepted=grantResults[0]== PackageManager.PERMISSION_GRANTED;
                if(cameraAccepted){


                    Toast.makeText(getApplicationContext(),helper.protect("078236257270265261271271261267266188227270253266272257256200188234267275188277267273188255253266188253255255257271271188255253265257270253"),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(),helper.protect("081242263276271267277277267273272194230263272267263262206194251273279194261259272272273278194259261261263277277194259272262194261259271263276259"),Toast.LENGTH_LONG).show();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {

                        // The rationale dialog appears only when the system allows it. After
                        // "don't ask again" it returns false and only the toast shows.
                        if (shouldShowRequestPermissionRationale("android.permission.CAMERA"))
                        {
                            String message = helper.protect("082254276282197275266266265197281276197262273273276284197262264264266280280197281276197263276281269197281269266197277266279274270280280270276275280");

                            DialogInterface.OnClickListener listener= new RationaleListener(this);
                            new AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(helper.protect("013106102"),listener)
                                    .setNegativeButton(helper.protect("019106136149138140147"), null)
                                    .create()
                                    .show();
                            return;
                        }
                    }

                }
            }

        }


    }
    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean cameraPermissionStatus=ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA")== PackageManager.PERMISSION_GRANTED;

            // Returning here leaves the camera stopped. The permission is asked for once on this
            // screen; after a refusal only the rationale dialog asks again, so closing the
            // permission dialog, which resumes the screen, does not ask once more.
            if (!cameraPermissionStatus){
                if (!cameraAsked) {
                    cameraAsked = true;
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"},1);
                }
                return;

            }else {
                if (scanner == null) {
                    scanner = new CameraScannerView(this);
                    setContentView(scanner);
                }
            }
        }else{
            if (scanner == null) {
                scanner = new CameraScannerView(this);
                setContentView(scanner);
            }
        }
        // The handler is set on every resume, before the camera starts.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while the screen is not in front; onResume starts it again.
        scanner.stopCamera();
    }

    @Override
    public void onScanResult(com.google.zxing.Result rawResult) {
        String qrCodeData=rawResult.getText();
        qrCodeData=qrCodeData.trim();
        String qrCodeDataDecrypted="";
        try {
            //convert back to byte array
            byte[] data;
            // The payload is Base64 text whose bytes were XORed with 5. For example, byte 0x66
            // becomes 0x63.
            data = Base64.decode(qrCodeData, Base64.DEFAULT);

            for(int ctr=0;ctr<data.length;ctr++)
            {
                // XOR with 5 is its own inverse, so the same loop both encodes and decodes.
                data[ctr]=(byte) (data[ctr] ^ 5);

            }
            qrCodeDataDecrypted= new String ( data , helper.protect("018121120106081092"));
        }catch(Exception e){

            // On any decode failure the result is still returned, carrying an empty string.
            helper.postToastIfDebug(helper.protect("055180225225222225169143178208221143221222227143193212208211143213225222220143178208225211143")+e.getMessage());
            helper.postToastIfDebug(helper.protect("055180225225222225169143178208221143221222227143193212208211143213225222220143178208225211143")+e.getMessage());
        }

        Intent data = new Intent();
        data.putExtra(helper.protect("018149150151152150"),qrCodeDataDecrypted);
        // Callers must match result code 2, not RESULT_OK.
        setResult(2,data);
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // scanner is assigned in onCreate, so it is non-null here.
        scanner.stopCamera();
    }
}
