package com.jalvira.bdsaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import util.helper;

/**
 * Reacts to idle-mode, connectivity and screen broadcasts by updating shared flags in helper and
 * waking or restarting the worker thread.
 */
public class DeviceStateReceiver extends BroadcastReceiver {
    /**
     * Written only in the screen-off branch. It ends up true only when the pending, active or
     * error flag was set at that moment.
     */
    public static boolean screenOffDuringSession=false;
    /** Set by MainActivity.connect, together with helper.connectFailed, when no network is up. */
    public static boolean connectFailed=false;
    @Override
    public void onReceive(Context context, Intent intent) {
        helper.appendLog(helper.protect("069206239256243237239221254235254239220239237239243256239252170170249248220239237239243256239170170237235246246239238170")+intent.getAction());

        if(intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")){
            // isDeviceIdleMode exists only from API 23, hence the version gate around this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean networkAvailable = helper.isNetworkAvailable();
                helper.appendLog(helper.protect("069206207224211205207170221222203222223221170199199199199170170170170247249236243246239170254249257239252170201170184184") + networkAvailable + helper.protect("034101101137170187174168170101174169177170101132101") + powerManager.isDeviceIdleMode());
                helper.appendLog(helper.protect("040158202113167161159113163198191191186191184113144113142113113") + helper.pendingFlag  + "-" + helper.isServiceRunning());
                // Restart only when work is pending or the service runs, and only once the device
                // has actually left idle mode.
                if ((helper.pendingFlag == true || helper.isServiceRunning() == true) && !powerManager.isDeviceIdleMode()) {
                    boolean serviceStartingCopy;
                    // serviceStarting is copied under startLock so that startVpnServiceAsync is
                    // called without holding that lock.
                    synchronized (helper.startLock) {
                        serviceStartingCopy=helper.serviceStarting;
                    }

                    if(!serviceStartingCopy) {
                        helper.startVpnServiceAsync();
                    }
                }
            }
        }else   if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
            // This branch runs only below API 22; on newer releases connectivity broadcasts fall
            // through with no action.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Access Network state information
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm==null){
                    // could not retrieve connectivity manager
                    return;
                }


                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // Connected case. Only Wi-Fi or mobile networks re-enable auto reconnect; other
                // types return early.
                if(networkInfo !=null&& networkInfo.getState() == NetworkInfo.State.CONNECTED)
                {

                    //make sure we are on WIFI or Mobile Data for which socket would have been blocked
                    if(!(networkInfo.getType() == ConnectivityManager.TYPE_WIFI||networkInfo.getType()==ConnectivityManager.TYPE_MOBILE))
                        return;
                    //Try reconnecting
                    synchronized (helper.stateLockObj){
                        // autoReconnect is always written under stateLockObj, both here and in the
                        // disconnect path.
                        helper.autoReconnect =true;
                    }
                    //wake up the monitor lock incase it was sleeping
                    synchronized (helper.monitorLock){
                        // notifyAll rather than notify, so every thread waiting on monitorLock
                        // re-checks state after the network returns.
                        helper.monitorLock.notifyAll();

                    }
                    boolean errorFlagCopy;
                    synchronized (helper.stateLockObj){
                        helper.appendLog(helper.protect("064161233230237241230243175197202212196208207207198196213198197161192175175175175175175175175175175175175175")+helper.idleFlag);
                        helper.appendLog(helper.protect("066164236233240244233246178215199204201200217208201227199211210210164195178178178178178178178178178178178178178178")+helper.errorFlag);

                        // The copy is taken under stateLockObj, so the decision below uses one
                        // consistent value without holding the lock.
                        errorFlagCopy=helper.errorFlag;
                    }

                    helper.appendLog(helper.protect("079191246264267267191241244237191268280191258270259260191225280191242258263260259276267260273191222205205205205205205205205205205205205205205")+errorFlagCopy);

                    if(errorFlagCopy) {

                        helper.appendLog(helper.protect("057196231224224219224217146223235146229213218215214231222215228146224225233160160160160160160160"));
                        boolean idleFlagCopy;
                        synchronized (helper.stateLockObj){
                            idleFlagCopy=  helper.idleFlag;
                        }
                        helper.appendLog(helper.protect("055230215215215215215215215215215215215215215215215215215215215215215215215215215215172172143")+idleFlagCopy);

                        // If idle and the service is not running, schedule a fresh start.
                        // Otherwise wake one monitorLock waiter so it can retry.
                        if (idleFlagCopy&&!helper.isServiceRunning()) {
                            helper.scheduleStart();
                        } else {
                            synchronized (helper.monitorLock) {
                                helper.monitorLock.notify();

                            }
                        }
                    }

                }else{

                    // A null network or a type other than Wi-Fi or mobile exits without touching
                    // the sockets.
                    if(networkInfo == null || !(networkInfo.getType() == ConnectivityManager.TYPE_WIFI||networkInfo.getType()==ConnectivityManager.TYPE_MOBILE))
                        return;
                    // End markers go out on both tunnel sockets before autoReconnect is cleared.
                    TunnelClient.sendEndMarker(helper.tunnelSocket);
                    TunnelClient.sendEndMarker(helper.tunnelSocket2);
                    synchronized (helper.stateLockObj){
                        helper.autoReconnect =false;
                    }
                    synchronized (helper.stateLockObj){
                        // errorFlag is set only if work was pending or active when the network
                        // dropped. The next connected event uses it to decide on a restart.
                        if(helper.pendingFlag|| helper.activeFlag){
                            helper.appendLog(helper.protect("112308309290307309257311305303257344329326335257324336335335326324341330336335257336335257258258258258258258258258258258258258258258258258258258258258258258258258258258258258258258258258258258257341339342326"));
                            helper.errorFlag=true;
                        }
                    }
                }



            }
        }else if(intent.getAction().equals("android.intent.action.SCREEN_ON")||intent.getAction().equals("android.intent.action.SCREEN_OFF")){
            //SCREEN_ON
            if(intent.getAction().equals("android.intent.action.SCREEN_ON")){
                helper.appendLog(helper.protect("045155157174163169168185173157172159159168185169168122189187198198191190"));
                synchronized (helper.monitorLock){
                    helper.monitorLock.notifyAll();
                }
                //set screenOn to indicate that device is in use
                synchronized (helper.stateLockObj){
                    // screenOn is true while the screen is on and is cleared again in the
                    // screen-off branch.
                    helper.screenOn = true;
                }
                long currentTime = new Date().getTime();
               long newTime = new Date().getTime();

                try {
                    byte[] buffer = new byte[222] ;
                    // Same name the screen-off branch writes to. The path is getFilesDir()
                    // concatenated with this string, with no separator added here.
                    String localFileName= helper.protect("034116185174178170189164184168183170170179115169167");
                    File f = new File(helper.appContext.getFilesDir()+localFileName);
                    FileInputStream fileInputStream = new FileInputStream(f);

                    int num = fileInputStream.read(buffer);

                    // An empty file reads -1 and skips parsing. A missing file or non-numeric text
                    // lands in the catch.
                    if(num > 0) {
                        String localTimeValueStr = (new String(buffer,0,num)).trim();
                        Long.parseLong(localTimeValueStr);
                    }

                    fileInputStream.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
                boolean serviceActive=false;
                synchronized (helper.stateLockObj){
                    // isServiceRunning is evaluated while stateLockObj is held.
                    if(helper.pendingFlag|| helper.activeFlag || helper.isServiceRunning()){
                        serviceActive=true;
                    }
                }
                helper.appendLog(helper.protect("123329313328315315324278357356278278292278345350347345353351356349278351348278278319343355278343354354357365347346278362357278361362343360362278278364358356278278278309278361350357363354346328363356332326324278309278307278278278")+screenOffDuringSession+helper.protect("043119165198206119205199197119184195201188184187208119198197119150119")+serviceActive);
                boolean serviceStartingCopy;
                synchronized (helper.startLock) {
                    serviceStartingCopy=helper.serviceStarting;
                }
                // Same restart rule as the idle branch, without the idle-mode check.
                if((helper.pendingFlag || helper.isServiceRunning()) && !serviceStartingCopy) {
                    helper.startVpnServiceAsync();
                }
            }else{
                //SCREEN_OFF
                try {
                    String localFileStoreName = helper.protect("034116185174178170189164184168183170170179115169167");
                    File f = new File(helper.appContext.getFilesDir() + localFileStoreName);
                    // Overwrites the file with the current epoch milliseconds as decimal ASCII, 13
                    // digits for present-day values.
                    FileOutputStream fileOutputStream = new FileOutputStream(f);
                    long milliSeconds = new Date().getTime();
                    String milliSecondsStr = "" + milliSeconds;
                    fileOutputStream.write(milliSecondsStr.getBytes());
                    helper.appendLog(helper.protect("025138165156167156161154083096083") + new Date().getTime());
                    fileOutputStream.close();
                }catch( Exception e){

                }
                boolean duringSession=false;
                synchronized (helper.stateLockObj){

                    helper.screenOn = false;
                }

                // screenOffDuringSession is cleared first and set from the flags below, so
                // readers can briefly see false.
                screenOffDuringSession=duringSession;
                synchronized (helper.stateLockObj){
                    if(helper.pendingFlag|| helper.activeFlag || helper.errorFlag){
                        duringSession=true;
                    }

                }

                screenOffDuringSession=duringSession;
                helper.appendLog(helper.protect("076236220235222222231185232223223185199199268257264270261253235270263239233231185272257254263185268252267254254263185264263185185216185")+screenOffDuringSession);
            }
        }else{
            // Any other action is only logged.
            helper.appendLog(helper.protect("090263279284281280297288281294226258259212212257245264247252212212212248249266253247249263264245264249256253263264249258249262212226226226226226226226226226226226"));
        }


    }



}
