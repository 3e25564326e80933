/*
 * Builds parameter maps for the app's server calls, sends them as posts or file uploads through
 * NetWork, and turns each reply into a DataInfo. Every method follows the same path: put the
 * handler path as a key with the action name as its value, add the cached version and a random "r"
 * value, add the caller's fields, send, then either map the literal "Error" reply to state 0 with
 * the net_error text or hand the body to JsonData.getMsg. The static version field is shared by
 * all methods and filled lazily on first use. A successful login parses its login data and then
 * refreshes the global, product and price class tables in that order.
 */
package com.evrorix.unit.net;

import android.content.Context;

import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.ui.R;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.queryTime;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RequestUrl {//TODO  所有网络请求,先通过网络,再通过JsonData处理数据
	/**
	 * Handler path prefixes used as the key of the first map entry; each ends in "?action", and
	 * the value stored under that key is the action name, such as "loginanddata" under headUser.
	 */
	public static String headUser="/telserver/TelUserHandler.ashx?action";//用户请求前段
	public static String headAll = "/telserver/telhandler.ashx?action";//正常请求前段
	public static String headAllpt = "/telserver/TelHandlerPartial.ashx?action";//清理模块请求前段

	static String headMsg = "/userserver/msghandler.ashx?action";//消息请求前段
	public static String headServer = "/telserver/TelHandlerService.ashx?action";//喊师父清理服务端请求前段
	public static String headHssOrder = "/manage/service.ashx?action";//喊师父订单后台+评论

	/**
	 * Parameter names under which login sends the user name and password, and under which every
	 * request sends its random value.
	 */
	static String username="userName";
	static String passwrod="userPwd";
	static String telphone="tel";
	static String random="r";
	/**
	 * "9999" means not yet resolved, so each method that checks it calls StringUnit.getVersionCN
	 * again until that yields a non-empty first element; after that the value stays fixed for
	 * every later request.
	 */
	public static String version="9999";

	/*
	 * 通用post请求,head为请求前段,uptype为action,value为成对的key/value
	 * */
	public static DataInfo common(Context context,String head,String uptype,String[] value,int flag)
	{//hadplt  所有正常的服务  通用请求
		// Takes the handler path in head instead of fixing it to headAll, and passes flag through
		// to JsonData.getMsg; otherwise the steps match the three-argument common.
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(head,uptype);
		// A failed lookup leaves "9999" in place, so the next request tries again instead of
		// sending an empty version.
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		mparams.put("version", version);
		// Math.random() gives a new value on every call, so no two requests carry the same
		// parameter set.
		mparams.put(random, Math.random());
		// Pairs are taken only when the array is non-null, non-empty and of even length; an odd
		// length drops every pair silently rather than failing.
		if (value!=null&&value.length!=0&&value.length%2==0) {
			int i = 0;
			while (i<value.length) {
				// Null keys or values become "", and line breaks in values become spaces, so
				// {"id","5","note","a\nb"} sends id=5 and note="a b". A repeated key overwrites
				// the earlier value in its first position, and a key named "version" or "r" would
				// replace those entries.
				String oa = value[i]==null?"":value[i];
				String ob = value[i+1] ==null? "":value[i+1];
				ob=ob.replace("\n", " ");
				mparams.put(oa, ob);
				i=i+2;
			}
		}
		// The literal "Error" reply is treated as a network failure: the result carries state 0
		// and the net_error string instead of parsed data.
		String resultString =NetWork.postURL(mparams,false,true);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,flag);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Same steps as the five-argument common, with the path fixed to headAll and flag 0 passed to
	 * JsonData.getMsg.
	 */
	public static DataInfo common(Context context,String uptype,String[] value)
	{//hadplt  所有正常的服务  通用请求
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAll,uptype);
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		mparams.put("version", version);
		mparams.put(random, Math.random());
		if (value!=null&&value.length!=0&&value.length%2==0) {
			int i = 0;
			while (i<value.length) {
				String oa = value[i]==null?"":value[i];
				String ob = value[i+1] ==null? "":value[i+1];
				ob=ob.replace("\n", " ");
				mparams.put(oa, ob);
				i=i+2;
			}
		}
		String resultString =NetWork.postURL(mparams,false,true);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Same pair handling as common, but addressed to headUser; the three class-table refreshes go
	 * through this method.
	 */
	public static DataInfo common_user(Context context,String uptype,String[] value)
	{//所有用户的服务  通用请求
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headUser,uptype);
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		mparams.put("version", version);
		mparams.put(random, Math.random());
		if (value!=null&&value.length!=0&&value.length%2==0) {
			for(int i=0;i<value.length;)
			{
				String oa = value[i]==null?"":value[i];
				String ob = value[i+1] ==null? "":value[i+1];
				ob=ob.replace("\n", " ");
				mparams.put(oa, ob);
				i=i+2;
			}
		}
		String resultString =NetWork.postURL(mparams,false,true);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Chooses the login route: with both user and pwd present it posts a phone login; otherwise it
	 * tries the QQ credentials held in MyApplication, then the wx pair, and returns a message that
	 * the user name or password is empty when neither pair is complete.
	 */
	public static DataInfo login(Context context, String user, String pwd,int flag) {
		queryTime.stepEventTime("进入登陆："+user);
		DataInfo mydata = new DataInfo();
		if(StringUnit.isNullOrEmpty(user)||StringUnit.isNullOrEmpty(pwd))
		{
			// QQ wins when both pairs are set; the wx pair is checked only when the QQ open id or
			// token is empty.
			if(StringUnit.isNullOrEmpty(MyApplication.qqOpenID)||StringUnit.isNullOrEmpty(MyApplication.qqTokenID)){

				if(StringUnit.isNullOrEmpty(MyApplication.wxOpenID)||StringUnit.isNullOrEmpty(MyApplication.wxTokenID))
					mydata.setMessage("用户名或密码为空");
				else {
					mydata=loginWX(context, user, MyApplication.wxOpenID, MyApplication.wxTokenID, flag);
				}
			}else
			{
				queryTime.stepEventTime("使用QQ登陆："+MyApplication.qqOpenID);
				mydata=loginQQ(context, user, MyApplication.qqOpenID, MyApplication.qqTokenID, flag);
			}
		}
		else
		{//手机号码登陆
			// The device identifier from StringUnit.getIMEI is sent as telKey together with the
			// fixed package name.
			String mac = StringUnit.getIMEI(context);
			if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
			{
				String[] v_version=StringUnit.getVersionCN(context);
				version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
			}
			LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
			mparams.put(headUser,"loginanddata");
			mparams.put("version", version);
			mparams.put(username, user);
			mparams.put(passwrod, pwd);
			mparams.put("telKey",mac );
			mparams.put("package", "evrorix");//包名
			mparams.put(random, Math.random());
			// Login posts with the flags true, false, the reverse of the general requests in
			// common and common_user.
			String resultString =NetWork.postURL(mparams,true,false);
			queryTime.stepEventTime("服务器返回登陆数据");
			if (resultString.equals("Error")) {//异常
				mydata.setMessage(context.getString(R.string.net_error));
				mydata.setState(0);
			}else
			{
				mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
				// Only state 1 sets LOGINTYPE; the login data is parsed before the class
				// refreshes, which then run one after another as separate requests whose results
				// are ignored here, so the caller always receives the login result.
				if (mydata.getState()==1) {
					MyApplication.LOGINTYPE=true;

					queryTime.stepEventTime("数据处理开始");
					JsonData.getLoginMsg(mydata.getData(),context,user,pwd,flag);//TODO  登陆json解析
					queryTime.stepEventTime("数据处理结束");

					queryTime.stepEventTime("读全局类别开始");
					getAllClass(context);// TODO 更新全局类别
					queryTime.stepEventTime("读全局类别结束");

					queryTime.stepEventTime("读产品类别开始");
					getProductClass(context);// TODO 更新产品类别
					queryTime.stepEventTime("读产品类别结束");

					queryTime.stepEventTime("读价格类别开始");
					getPriceClass(context);// TODO  更新价格类别
					queryTime.stepEventTime("读价格类别结束");
				}
			}
		}
		return mydata;
	}
	/**
	 * Sends the QQ open id and token packed into one JSON string under "data", whereas loginWX
	 * sends its ids as separate fields; on success MyApplication.qqautopwd is passed as the
	 * password to getLoginMsg.
	 */
	public static DataInfo loginQQ(Context context, String user, String qqOpenId, String qqTokenId,int flag) {
		String mac = StringUnit.getIMEI(context);
		DataInfo mydata = new DataInfo();
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headUser,"login");
		mparams.put("version", version);
		mparams.put("telKey", mac);
		mparams.put("package", "evrorix");//包名
		mparams.put(random, Math.random());
		mparams.put("data",String.format("{\"app_qq_openid\":\"%s\",\"app_qq_accesstoken\":\"%s\"}", qqOpenId,qqTokenId));
		String resultString =NetWork.postURL(mparams,true,false);
		queryTime.stepEventTime("服务器返回登陆数据");
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
			if (mydata.getState()==1) {
				MyApplication.LOGINTYPE=true;
				queryTime.stepEventTime("数据处理开始");
				JsonData.getLoginMsg(mydata.getData(),context,user,MyApplication.qqautopwd,flag);//TODO  登陆json解析
				queryTime.stepEventTime("数据处理结束");

				queryTime.stepEventTime("读全局类别开始");
				getAllClass(context);// TODO 更新全局类别
				queryTime.stepEventTime("读全局类别结束");

				queryTime.stepEventTime("读产品类别开始");
				getProductClass(context);// TODO 更新产品类别
				queryTime.stepEventTime("读产品类别结束");

				queryTime.stepEventTime("读价格类别开始");
				getPriceClass(context);// TODO  更新价格类别
				queryTime.stepEventTime("读价格类别结束");
			}
		}
		// The QQ and wx routes end with queryTime.outInput after their timing steps; the phone
		// route in login does not call it.
		queryTime.outInput();
		return mydata;
	}
	/**
	 * Posts the wx open id, token and MyApplication.wxUnionid as separate fields to
	 * loginanddataforwx, then follows the same success steps as loginQQ.
	 */
	public static DataInfo loginWX(Context context, String user, String wxOpenId, String wxTokenId,int flag) {
		String mac = StringUnit.getIMEI(context);
		DataInfo mydata = new DataInfo();
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headUser,"loginanddataforwx");
		mparams.put("version", version);
		mparams.put("app_wx_openid", wxOpenId);
		mparams.put("app_wx_accesstoken", wxTokenId);
		mparams.put("app_wx_unionid", MyApplication.wxUnionid);
		mparams.put("telKey", mac);
		mparams.put("package", "evrorix");//包名
		mparams.put(random, Math.random());
		String resultString =NetWork.postURL(mparams,true,false);
		queryTime.stepEventTime("服务器返回登陆数据");
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
			if (mydata.getState()==1) {
				MyApplication.LOGINTYPE=true;
				queryTime.stepEventTime("数据处理开始");
				JsonData.getLoginMsg(mydata.getData(),context,user,MyApplication.qqautopwd,flag);//TODO  登陆json解析
				queryTime.stepEventTime("数据处理结束");

				queryTime.stepEventTime("读全局类别开始");
				getAllClass(context);// TODO 更新全局类别
				queryTime.stepEventTime("读全局类别结束");

				queryTime.stepEventTime("读产品类别开始");
				getProductClass(context);// TODO 更新产品类别
				queryTime.stepEventTime("读产品类别结束");

				queryTime.stepEventTime("读价格类别开始");
				getPriceClass(context);// TODO  更新价格类别
				queryTime.stepEventTime("读价格类别结束");
			}
		}
		queryTime.outInput();
		return mydata;
	}
	/**
	 * Uploads one file to UpPhoto with the caller's pairs as plain fields; unlike common, an empty
	 * array passes the check and simply adds nothing.
	 */
	public static DataInfo upPhotos(Context context, File file, String[] value)
	{//上传文件的
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAll,"UpPhoto");
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		mparams.put("version", version);
		mparams.put(random, Math.random());
		if (value!=null&&value.length%2==0) {
			int i = 0;
			while (i<value.length) {
				String oa = value[i]==null?"":value[i];
				String ob = value[i+1] ==null? "":value[i+1];
				ob=ob.replace("\n", " ");
				mparams.put(oa, ob);
				i=i+2;
			}
		}
		String resultString =NetWork.upFile(file, mparams,false);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Packs the pairs into one JSON-like object under "data" instead of separate fields:
	 * {"mulu","x","type","1"} becomes {"mulu":"x","type":"1"}, and an empty array becomes "{}". A
	 * comma goes before every pair after the first, decided by whether datastr is still empty.
	 */
	public static DataInfo upImages(Context context, File file, String[] value)
	{//上传文件的
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAll,"upload");
		if(version.equals("9999"))//假如版本号 = 9999; 判断当前版本是否缓存过; 有缓存使用缓存；无缓存使用当前数据
		{
			String[] v_version=StringUnit.getVersionCN(context);
			version=StringUnit.isNullOrEmpty(v_version[0])?"9999":v_version[0];
		}
		mparams.put("version", version);
		mparams.put(random, Math.random());
		if(value!=null&&value.length%2==0){
			String datastr="";
			for(int i=0;i<value.length;)
			{
				String oa = value[i]==null?"":value[i];
				String ob = value[i+1] ==null? "":value[i+1];
				if (!StringUnit.isNullOrEmpty(datastr)) {
					datastr=datastr+",";
				}
				ob=ob.replace("\n", " ");
				datastr=datastr+String.format("\"%s\":\"%s\"", oa,ob);
				i=i+2;
			}
			datastr="{"+datastr+"}";
			mparams.put("data",datastr);
		}
		String resultString =NetWork.upFile(file, mparams,false);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Reuses the upload action with a fixed data object for the error_log folder and type -1; it
	 * reads version as cached without resolving it, so before any other request it still sends
	 * "9999".
	 */
	public static DataInfo upLogFile(Context context,File filePath,boolean notSendCookie)
	{//上传日记
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAll,"upload");
		mparams.put("version", version);
		mparams.put(random, Math.random());
		mparams.put("data",String.format("{\"mulu\":\"%s\",\"type\":\"%s\"}", "error_log","-1"));//upload
		String resultString =NetWork.upFile(filePath, mparams,notSendCookie);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Sends only the action and random value to the headAllpt handler, with no version.
	 */
	public static DataInfo upLogFileLocalhost(Context context,File filePath,boolean notSendCookie)
	{//上传日记_清理
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAllpt,"uplog");
		mparams.put(random, Math.random());
		String resultString =NetWork.upFile(filePath, mparams,notSendCookie);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Uploads a list of files through the list overload of NetWork.upFile, with the card id and
	 * real name as plain fields and no version.
	 */
	public static DataInfo identity(Context context,String cardID,String trueName,ArrayList<File> filePath)
	{//提交实名认证
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAll,"UpTrueName");
		mparams.put("cardId", cardID);
		mparams.put("trueName", trueName);
		mparams.put(random, Math.random());
		String resultString =NetWork.upFile(filePath, mparams,false);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Sends the version stored under "aVersion" as the "aversion" parameter and, when the reply
	 * has state 1, saves its data through JsonData.saveAllClass.
	 */
	public static DataInfo getAllClass(Context context)
	{
		DataInfo msg=new DataInfo();
		int tempv=SharedPreferUnit.getPrefer(context, "aVersion", "",0);
		// A stored version with an empty local table is reset to 0: a stored 12 with zero rows
		// sends aversion=0. A stored 0 skips the table check entirely.
		if (tempv>0) {
			if(DBOperation.getclassAll(context, -1).size()<=0)
				tempv=0;
		}
		msg=common_user(context, "getallclass", new String[]{"aversion",tempv+""});
		if (msg.getState()==1) {
			queryTime.stepEventTime("全局类别有数据,解析");
			JsonData.saveAllClass(msg.getData(),context);
		}
		return msg;
	}
	/**
	 * Same pattern as getAllClass for the product table, using "pVersion" as both preference key
	 * and parameter name and DBOperation.getClass for the row check.
	 */
	public static DataInfo getProductClass(Context context)
	{//更新产品类别信息表
		DataInfo msg=new DataInfo();
		int tempv=SharedPreferUnit.getPrefer(context, "pVersion", "",0);
		if (tempv>0) {
			if(DBOperation.getClass(context).size()<=0)
				tempv=0;
		}
		msg=common_user(context, "getproductclass", new String[]{"pVersion",tempv+""});
		if (msg.getState()==1) {
			queryTime.stepEventTime("产品类别有数据,解析");
			JsonData.saveProductClass(msg.getData(),context,0);
		}
		return msg;
	}
	/**
	 * Same pattern for prices, with "mVersion" and DBOperation.getClassPriceCount as the emptiness
	 * check.
	 */
	public static DataInfo getPriceClass(Context context)
	{//更新产品价格类别信息表
		DataInfo msg=new DataInfo();
		int tempv=SharedPreferUnit.getPrefer(context, "mVersion", "",0);

		if (tempv>0) {
			if(DBOperation.getClassPriceCount(context)<=0)
				tempv=0;
		}
		msg=common_user(context, "getpriceclass", new String[]{"mVersion",tempv+""});
		if (msg.getState()==1) {
			queryTime.stepEventTime("价格类别有数据,解析");
			JsonData.savePriceClass(msg.getData(),context);
		}
		return msg;
	}
	/**
	 * Posts to the headServer handler; aid is always sent from fid, while id is sent only for a
	 * nonzero actid, so 0 means no id field at all.
	 */
	public static DataInfo upHssPicture(Context context,File filePath,String type,boolean notSendCookie,int actid,int fid)
	{//上传照片
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headServer,"UpPhoto");
		mparams.put("act", type);
		mparams.put("aid", fid);
		if(actid!=0)
			mparams.put("id", actid);
		mparams.put(random, Math.random());
		String resultString =NetWork.upFile(filePath, mparams,notSendCookie);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Same as upHssPicture without aid, addressed to headAll.
	 */
	public static DataInfo upPicture(Context context,File filePath,String type,boolean notSendCookie,int actid)
	{//上传照片
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headAll,"UpPhoto");
		mparams.put("act", type);
		if(actid!=0)
			mparams.put("id", actid);
		mparams.put(random, Math.random());
		String resultString =NetWork.upFile(filePath, mparams,notSendCookie);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
	/**
	 * Uses the two-argument NetWork.postURL and sends only the action and random value to the
	 * message handler.
	 */
	public static DataInfo getContactList(Context context)
	{//完成  获取联系人列表
		DataInfo mydata = new DataInfo();
		LinkedHashMap<String, Object> mparams =new LinkedHashMap<String, Object>();
		mparams.put(headMsg,"getContact");
		mparams.put(random, Math.random());
		String resultString =NetWork.postURL(mparams,false);
		if (resultString.equals("Error")) {//异常
			mydata.setMessage(context.getString(R.string.net_error));
			mydata.setState(0);
		}else
		{
			mydata=JsonData.getMsg(resultString,context,0);//TODO  所有请求json数据通用解析
		}
		return mydata;
	}
}
