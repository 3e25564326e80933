/*
 * Watches Wi-Fi state and connectivity broadcasts. When a connection is up, it records the link
 * type in MyApplication.netWorkType (1 for Wi-Fi, 2 for mobile data) and calls wifiOpen. wifiOpen
 * stops and restarts UserUIService. It runs only when none of the serverRun, autoWifiRun or
 * serverRuning flags is set and at least five seconds have passed since its last attempt. Missing
 * credentials are restored from the database first, and autoWifiRun marks a restart in progress so
 * overlapping broadcasts return early.
 */
package com.evrorix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.evrorix.bean.AccountMsg;
import com.evrorix.db.DBOperation;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.LogFile;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;

public class AutoWIFI extends BroadcastReceiver {

    /**
     * Static, so the time of the last restart attempt is kept from one broadcast to the next;
     * starting at 0 lets the first attempt through.
     */
    private static long time = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // With no connection at all, neither action branch runs, so netWorkType is not
            // changed.
            boolean has=NetWork.haveNetworkConnection(context);
            if(!has)return;
            String action = intent.getAction();
            // A Wi-Fi STATE_CHANGE whose NetworkInfo is CONNECTED sets type 1 and returns. Any
            // other state leaves the method, because the action cannot also match
            // CONNECTIVITY_CHANGE.
            if ("android.net.wifi.STATE_CHANGE".equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        MyApplication.netWorkType = 1;
                        if(MyApplication.outLog){
                            LogFile.LogServer(context, "AutoWIFI: 连接类型: 直接wifi");
                        }
                        wifiOpen(context);
                        return;
                    }
                }
            }

            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoWIFI 网络状态改变 wifi:"+wifi.isConnected()+" 3g:"+gprs.isConnected());
                }
                // Extra detail about the broadcast's own NetworkInfo is written to logcat only
                // when outLog is on.
                if(MyApplication.outLog){
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        Log.e("evrorix", "AutoWIFI info.getTypeName()" + info.getTypeName());
                        Log.e("evrorix", "AutoWIFI getSubtypeName()" + info.getSubtypeName());
                        Log.e("evrorix", "AutoWIFI getState()" + info.getState());
                        Log.e("evrorix", "AutoWIFI getDetailedState()"+ info.getDetailedState().name());
                        Log.e("evrorix", "AutoWIFI getExtraInfo()" + info.getExtraInfo());
                        Log.e("evrorix", "AutoWIFI getType()" + info.getType());
                    }
                }


                NetworkInfo network_info = cm.getActiveNetworkInfo();
                // The active network must report both isConnected and the CONNECTED state before
                // anything is changed.
                if(network_info != null && network_info.isConnected() && network_info.getState() == NetworkInfo.State.CONNECTED){
                    // Wi-Fi is tested first, so with both links connected the type is 1. If
                    // neither reports connected, netWorkType keeps its old value, but wifiOpen is
                    // still called.
                    if(wifi.isConnected()){
                        MyApplication.netWorkType = 1;
                        if(MyApplication.outLog){
                            LogFile.LogServer(context, "AutoWIFI: 连接类型: wifi");
                        }
                    }else if(gprs.isConnected()){
                        MyApplication.netWorkType = 2;
                        if(MyApplication.outLog){
                            LogFile.LogServer(context, "AutoWIFI: 连接类型: dataNetWork");
                        }
                    }

                    wifiOpen(context);

                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Restarts the service when a connection appears. Each guard below returns without touching
     * the timestamp, so only calls that pass all three flags use up the five-second window.
     */
    private  void wifiOpen(Context context){
        if(MyApplication.outLog){
            Log.e("evrorix", String.format("AutoWIFI wifi信号 serverRun=%s  autoWifiRun=%s serverRuning=%s",MyApplication.serverRun,MyApplication.autoWifiRun,MyApplication.serverRuning));
        }
        if(MyApplication.serverRun)return;
        if(MyApplication.autoWifiRun)return;
        if(MyApplication.serverRuning)return;

        {
            if(MyApplication.outLog){
                LogFile.LogServer(context, "AutoWIFI: wifiOpen 由WIFI准备启动服务！");
            }else{
                // With file logging off, this line still goes to standard output.
                System.out.println("AutoWIFI: wifiOpen 由WIFI准备启动服务！");
            }
            long now = System.currentTimeMillis();
            // The window is strict: with time = 10000, a call at now = 13000 gives 3000, which is
            // not over 5000, so it returns; a call at now = 15001 proceeds and sets time to 15001.
            if (now - time > 5000) {
                time = now;
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoWIFI: wifiOpen 服务未运行！ 开始检查：");
                }
                // Set before stopService; cleared again when no user is found or once the service
                // is started.
                MyApplication.autoWifiRun=true;
                Intent _service = new Intent(context, UserUIService.class);
                // The service is stopped before being started again, and ISSOCKETOpen is cleared
                // to match.
                context.stopService(_service);
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoWIFI: wifiOpen 关闭服务进程！ ");
                }
                MyApplication.ISSOCKETOpen=false;
            }else{
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoWIFI: wifiOpen 服务未运行！ 但执行间隔不足5秒，退出检查！");
                }
                return;
            }

            // Credentials are restored as in AutoBoot, but every early return here also clears
            // autoWifiRun so a later broadcast can try again.
            if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){//无用户
                AccountMsg accountMsg=DBOperation.getAccount(context, true);
                if(accountMsg==null){
                    if(MyApplication.outLog){
                        LogFile.LogServer(context, "AutoWIFI: 无有效登陆名， 不自动启动;");
                    }
                    MyApplication.autoWifiRun=false;
                    return;
                }
                MyApplication.account = accountMsg.getAccount();
                MyApplication.pwdMD5 = accountMsg.getPasswordmd5();
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoWIFI: 查询到上次的登陆成功的用户名："+MyApplication.account);
                }
                if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
                    if(MyApplication.outLog){
                        LogFile.LogServer(context, "AutoWIFI: 无用户，不登陆 ");
                    }
                    MyApplication.autoWifiRun=false;
                    return;
                }
            }

            try {
                // A one-second pause between stopping and starting the service; it blocks
                // whichever thread delivered the broadcast.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If OpenServices is false, autoWifiRun is never cleared, so every later call returns
            // at the autoWifiRun check.
            if(MyApplication.OpenServices){
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoWIFI: wifiOpen 启动服务！ ");
                }
                Intent service = new Intent(context, UserUIService.class);
                context.startService(service);
                // serverRuning is set here, and is not cleared in this class, so after one
                // successful start later calls return at the serverRuning check.
                MyApplication.serverRuning=true;
                MyApplication.autoWifiRun=false;
            }
        }
    }

}
