/*
 * Broadcast receiver that starts UserUIService unless MyApplication.serverRun says it is running.
 * If no account or password hash is in memory, it first restores the last saved account from the
 * database. It shares the static MyApplication flags with AutoBootSD and AutoWIFI, so the order in
 * which these receivers fire changes what each of them does. Any exception is caught, and the
 * broadcast then ends with nothing more done.
 */
package com.evrorix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrorix.bean.AccountMsg;
import com.evrorix.db.DBOperation;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.LogFile;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

public class AutoBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if(MyApplication.outLog){
                LogFile.LogServer(context, "AutoBoot: serverRuning = "+MyApplication.serverRuning);
            }
            // Only serverRun is checked here, so a second broadcast still goes through even when
            // serverRuning is already true.
            if(MyApplication.serverRun)return;
        		// Set before the account checks, so it stays true even when the method returns for
        		// lack of a user. AutoWIFI.wifiOpen and AutoBootSD then return early on this flag.
        		MyApplication.serverRuning=true;
        	
            if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){//无用户
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoBoot: 查询上次的登陆成功的用户名");
                }
                // Runs only when the in-memory account or password hash is missing; a null result
                // means no saved account, and nothing is started.
                AccountMsg accountMsg=DBOperation.getAccount(context, true);
                if(accountMsg==null){
                    if(MyApplication.outLog){
                        LogFile.LogServer(context, "AutoBoot: 无有效登陆名， 不自动启动;");
                    }
                    return;
                }
                MyApplication.account = accountMsg.getAccount();
                MyApplication.pwdMD5 = accountMsg.getPasswordmd5();
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoBoot: 查询到上次的登陆成功的用户名："+MyApplication.account);
                }
                // Checked again because a saved record can still carry an empty account or hash.
                if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
                    if(MyApplication.outLog){
                        LogFile.LogServer(context, "AutoBoot: 无用户，不登陆 ");
                    }
                    return;
                }
            }

        	 // When OpenServices is false, no service is started, yet serverRuning remains true
        	 // from above.
        	 if(MyApplication.OpenServices){
             if(MyApplication.outLog){
                 LogFile.LogServer(context, "AutoBoot:  由开机时启动服务！");
             }
             Intent service = new Intent(context, UserUIService.class);
             context.startService(service);
             if(MyApplication.outLog){
                 LogFile.LogServer(context, "AutoBoot 开机自动启动消息服务。....");
             }
             // Written to logcat whether or not outLog is set.
             Log.v("evrorix", "开机自动启动消息服务。....");
        	 }
         }catch(Exception e){
        		
        	}
        }
    }
