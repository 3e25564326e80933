/*
 * Broadcast receiver that starts UserUIService, with the same account-restore steps as AutoBoot.
 * It returns at once if either serverRun or serverRuning is already set. It marks serverRuning
 * before checking for a user, so after it has run, later calls to this receiver and to
 * AutoWIFI.wifiOpen do nothing. Any exception is swallowed.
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

public class AutoBootSD extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
        try{
            if(MyApplication.outLog){
                LogFile.LogServer(context, "AutoBootSD: serverRuning = "+MyApplication.serverRuning);
            }
            // Both flags stop a repeat start here, unlike AutoBoot, which checks only serverRun.
            if(MyApplication.serverRun)return;
            if(MyApplication.serverRuning)return;
            	
        		// Set before the user lookup, so an early return for lack of an account still
        		// leaves the flag true and blocks further attempts through it.
        		MyApplication.serverRuning=true;
        	
            if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){//无用户
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoBootSD: 查询上次的登陆成功的用户名");
                }
                // Reached only when the account or password hash in memory is empty; a null record
                // ends the method without starting anything.
                AccountMsg accountMsg=DBOperation.getAccount(context, true);
                if(accountMsg==null){
                    if(MyApplication.outLog){
                        LogFile.LogServer(context, "AutoBootSD: 无有效登陆名， 不自动启动;");
                    }
                    return;
                }
                // The restored values stay in the static MyApplication fields, where the service
                // and the other receivers read them.
                MyApplication.account = accountMsg.getAccount();
                MyApplication.pwdMD5 = accountMsg.getPasswordmd5();
                if(MyApplication.outLog){
                    LogFile.LogServer(context, "AutoBootSD: 查询到上次的登陆成功的用户名："+MyApplication.account);
                }
                // A saved record with an empty account or hash also ends the method.
                if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwdMD5)){
                    if(MyApplication.outLog){
                        LogFile.LogServer(context, "AutoBootSD: 无用户，不登陆 ");
                    }
                    return;
                }
            }

        	 // With OpenServices false the service is not started, although serverRuning is
        	 // already true.
        	 if(MyApplication.OpenServices){
             if(MyApplication.outLog){
                 LogFile.LogServer(context, "AutoBootSD:  由检测SD卡时启动服务！");
             }
             Intent service = new Intent(context, UserUIService.class);
             context.startService(service);
             if(MyApplication.outLog){
                 LogFile.LogServer(context, "AutoBoot 检测SD卡自动启动消息服务。....");
             }
             // Goes to logcat on every start, independent of outLog.
             Log.v("evrorix", "检测SD卡自动启动消息服务。....");
        	 }
         }catch(Exception e){
        		
        	}
	}

}
