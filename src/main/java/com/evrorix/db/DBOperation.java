package com.evrorix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.evrorix.bean.AccountMsg;
import com.evrorix.bean.ChatMessage;
import com.evrorix.bean.ClassAllModel;
import com.evrorix.bean.ClassModel;
import com.evrorix.bean.ClassPriceModel;
import com.evrorix.bean.ContactInfo;
import com.evrorix.bean.NeedsInfo;
import com.evrorix.bean.NoticeInfo;
import com.evrorix.bean.UserAmount;
import com.evrorix.bean.UserInfo;
import com.evrorix.bean.UserLocation;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import java.util.ArrayList;

public class DBOperation {

	/**
	 * 创建/打开数据库，适用于没有数据的时候第一次建库
	 * @param context
	 */
    public static void createOpenHelper(Context context) {
		// Opening a database and closing it again at once makes whatever first-open setup the
		// helper performs happen now, before any other method needs a table; nothing is read or
		// written here.
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
    
    /**
	 * 保存用户信息
	 * @param context
	 * @param phone     手机号码
	 * @param pwd       密码
	 * @param name      姓名
	 * @param nickname  昵称
	 * @param tel       座机
	 * @param qq        QQ 
	 * @param email     Email
	 * @param sex       性别
	 * @param birthday  生日
	 * @param registTime 注册时间
	 * @param userId    用户标识
	 * @param flag      是否登陆
	 * @param status    状态  1 普通用户   4 服务商
	 * @param userAccount 用户名
	 * @param userType    用户类型   1 中介用户   2 普通用户  3 服务商  4 认证中介 5 认证服务商
	 */
	public static boolean saveUserInfo(Context context,String phone,String pwd,String name,
			String nickname,String tel,
			String QQ,String email,String sex,
			String birthday,String registTime,
			String userId,int flag,int status,String userAccount,int userType,int paymentInter) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Sixteen placeholders are bound by position, so objarray must list the values in the
		// userInfo column order that getUserInfo reads back by index, phone at 0 through
		// paymentInter at 15. The int arguments are boxed into the Object array.
		String sql = "insert into userInfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";  
		Object objarray[] = {phone,pwd,name,nickname,tel,QQ,email,sex,birthday,registTime,userId,flag,status,
				userAccount,userType,paymentInter};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		// True is the only value returned; a failing insert makes execSQL throw SQLException out
		// of the method instead. The other save methods in this class follow the same pattern.
		return true;
	}
	
	/**
	 * 更新用户登陆状态  0 未登陆，1 已登录
	 * @param context
	 */
	public static void updateUserInfo(Context context,int flag) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// There is no where clause, so every row of userInfo gets the new flag; the value is
		// written as a quoted literal, for example flag 1 gives set flag='1'.
		String sql = "update userInfo set flag='"+flag+"'";
		db.execSQL(sql);
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 删除用户信息
	 * @param context
	 */
	public static void deleteUserInfo(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Removes every stored profile; since saveUserInfo only inserts, this is what clears
		// earlier rows before a new profile is added.
		String sql = "delete from userInfo";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 获取用户对象
	 * @param context
	 * @return
	 */
	public static UserInfo getUserInfo(Context context) {
		// Starts as an empty UserInfo, so an empty table or a failed read still returns an object
		// with default field values, never null.
		UserInfo info = new UserInfo();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from userInfo";  
		Cursor cursor = db.rawQuery(sql, null);  
		try {
			// The column count is taken before reading so that a table created without the
			// sixteenth column can be recognised below.
			int ColumnCount =cursor.getColumnCount();
			if (cursor.moveToFirst()) {
					info.setPhone(cursor.getString(0));
					info.setPwd(cursor.getString(1));
					info.setName(cursor.getString(2));
					info.setNickname(cursor.getString(3));
					info.setTel(cursor.getString(4));
					info.setQq(cursor.getString(5));
					info.setEmail(cursor.getString(6));
					info.setSex(cursor.getString(7));
					info.setBirthday(cursor.getString(8));
					info.setRegistTime(cursor.getString(9));
					info.setUserId(cursor.getString(10));
					info.setFlag(cursor.getInt(11));
					info.setStatus(cursor.getInt(12));
					info.setUserAccount(cursor.getString(13));
					info.setUserType(cursor.getInt(14));
					// With at least 16 columns paymentInter comes from index 15; otherwise the
					// column is added to userInfo on the spot and the value reported as 0, so
					// later reads find 16 columns. This check runs only when a row exists, since
					// it sits inside the moveToFirst branch.
					if (ColumnCount>=16) {
						info.setPaymentInter(cursor.getInt(15));
					}else {
						db.execSQL("alter table userInfo add paymentInter integer");
						info.setPaymentInter(0);
					}
			}
		} catch (Exception e) {
			// Any exception while mapping the row, including one from the alter statement, is
			// shown to the user as a long toast rather than thrown; fields set before the failure
			// stay in the returned object. Showing a Toast needs a thread with a Looper, such as
			// the main thread.
			Toast.makeText(context, "读取数据出错，请卸载后重新安装最新版本", Toast.LENGTH_LONG).show();
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return info;
	}
	
	
	/**
	 * 保存用户当前位置
	 * @param context
	 * @param thisAddress 所在区域
	 * @param thisLat     当前纬度
	 * @param thisLng     当前经度
	 * @param state       判断位置状态
	 * @param workAddress 工作地址
	 * @param workLat     工作纬度 
	 * @param workLng     工作经度
	 * @param gravaterUrl 头像地址
	 * @param workRange   工作范围
	 * @param isHaved     是否开通            0 不需要开通  1 开通
	 * @param serviceType 行业               0 中介
	 * @param tag         标签     0  普通用户  1 服务商   2 中介
	 * @param workType    服务商状态 0 不开通   1 开通
	 * @param summery     备注
	 * @return
	 */
	public static boolean saveUserLocation(Context context,String thisAddress,double thisLat,double thisLng,
			int state,String workAddress,double workLat,double workLng,
			String gravaterUrl,String workRange,String isHaved,String serviceType,String tag,
			int workType,String summery,int startCityId,int endCityID,String smallCate,String area,int areaType,String isBoss) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Twenty placeholders, split in the array as fifteen values and then five more; their
		// order must match the userLocation columns that getUserLocation reads at indexes 0 to 19.
		// Coordinates are bound as doubles, isHaved and isBoss as the strings given.
		String sql = "insert into userLocation values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";  //20
		Object objarray[] = {thisAddress,thisLat,thisLng,state,workAddress,workLat,workLng,
				gravaterUrl,workRange,isHaved,serviceType,tag,workType,summery,startCityId,  //15
				endCityID,smallCate,area,areaType,isBoss};  //5
		db.execSQL(sql,objarray); 
		 
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 删除用户位置信息
	 * @param context
	 */
	public static void deleteUserLocation(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Removes every location row; getUserLocation then returns an object with default values
		// until the next save.
		String sql = "delete from userLocation";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 获取用户位置
	 * @param context
	 * @return
	 */
	public static UserLocation getUserLocation(Context context) {
		// Returned unchanged when the table is empty, so callers get default field values rather
		// than null; only the first row is ever mapped.
		UserLocation ulocation = new UserLocation();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from userLocation";  
		Cursor cursor = db.rawQuery(sql, null);  
		if (cursor.moveToFirst()) {
			ulocation.setThisAddress(cursor.getString(0));
			ulocation.setThisLat(cursor.getDouble(1));
			ulocation.setThisLng(cursor.getDouble(2));
			ulocation.setState(cursor.getInt(3));
			ulocation.setWorkAddress(cursor.getString(4));
			ulocation.setWorkLat(cursor.getDouble(5));
			ulocation.setWorkLng(cursor.getDouble(6));
			ulocation.setGravaterUrl(cursor.getString(7));
			ulocation.setWorkRange(cursor.getString(8));
			// isHaved is stored as text and turned into a boolean by StringUnit.toBool; the boss
			// value at index 19 goes through the same conversion.
			ulocation.setIshaved(StringUnit.toBool(cursor.getString(9)));
			ulocation.setServiceType(cursor.getString(10));
			ulocation.setTag(cursor.getString(11));
			ulocation.setWorkType(cursor.getInt(12));
			ulocation.setSummery(cursor.getString(13));
			ulocation.setStartCityId(cursor.getInt(14));
			ulocation.setEndCityId(cursor.getInt(15));
			ulocation.setSmallCate(cursor.getString(16));
			ulocation.setArea(cursor.getString(17));
			ulocation.setAreaType(cursor.getInt(18));
			ulocation.setBoss(StringUnit.toBool(cursor.getString(19)));
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return ulocation;
	}
	
	
	/**
	 * 保存用户金钱信息
	 * @param context
	 * @param userAmount 用户总金额
	 * @param useAmount 用户可用金额
	 * @param userIntegral 用户总积分
	 * @param useIntegral 用户可用积分
	 * @param userLevelID 会员级别
	 * @param hasEarnest 预付款状态
	 * @param earnestMoney 预付款
	 * @param isTelValid 是否手机认证
	 * @param isEmailValid 是否邮箱认证
	 * @param isRName 是否实名认证
	 * @param addtime 注册时间
	 * @param cardID 用户身份证
	 * @param cardImages 用户身份证图片地址
	 * @param userCreditID 信用值
	 * @param showCityID 服务区域
	 * @param showDate 使用时间
	 * @param creditNum 信用等级
	 * @param reputably 信誉度
	 * @param isRecommend 是否推荐
	 * @param memberServiceStart 会员开始日期
	 * @param spreadID 推广对象
	 * @return
	 */
	public static boolean saveUserAmount(Context context,float userAmount,float useAmount,float userIntegral,
			float useIntegral,int userLevelID,int hasEarnest,
			float earnestMoney,int IsTelValid,int IsEmailValid,
			int IsRName,String addtime,String cardID,
			String cardImages,String UserCreditID,String showCityID,String showDate,
			String creditNum,float reputably,int isRecommend,int memberServiceStart,String spreadID) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Twenty-one values bound in userAmount column order and matched index for index by
		// getUserAmount: floats for the money, integral, earnest and reputably figures, ints for
		// the status values, strings for the rest.
		String sql = "insert into userAmount values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";  
		Object objarray[] = {userAmount,useAmount,userIntegral,
				useIntegral,userLevelID,hasEarnest,
				earnestMoney,IsTelValid,IsEmailValid,
				IsRName,addtime,cardID,
				cardImages,UserCreditID,showCityID,showDate,
				creditNum,reputably,isRecommend,memberServiceStart,spreadID};  
		db.execSQL(sql,objarray); 
		 
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 删除用户金额信息
	 * @param context
	 */
	public static void deleteUserAmount(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Removes every amount row; getUserAmount then returns an object with default values until
		// the next save.
		String sql = "delete from userAmount";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 获取用户金额信息
	 * @param context
	 * @return
	 */
	public static UserAmount getUserAmount(Context context) {
		// An empty table leaves every field at its default; when rows exist only the first one is
		// mapped.
		UserAmount uamount = new UserAmount();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from userAmount";  
		Cursor cursor = db.rawQuery(sql, null);  
		if (cursor.moveToFirst()) {
			uamount.setUserAmount(cursor.getFloat(0));
			uamount.setUseAmount(cursor.getFloat(1));
			uamount.setUserIntegral(cursor.getFloat(2));
			uamount.setUseIntegral(cursor.getFloat(3));
			uamount.setUserLevelID(cursor.getInt(4));
			uamount.setHasEarnest(cursor.getInt(5));
			uamount.setEarnestMoney(cursor.getFloat(6));
			uamount.setIsTelValid(cursor.getInt(7));
			uamount.setIsEmailValid(cursor.getInt(8));
			uamount.setIsRName(cursor.getInt(9));
			uamount.setAddtime(cursor.getString(10));
			uamount.setCardID(cursor.getString(11));
			uamount.setCardImages(cursor.getString(12));
			uamount.setUserCreditID(cursor.getString(13));
			uamount.setShowCityID(cursor.getString(14));
			uamount.setShowDate(cursor.getString(15));
			uamount.setCreditNum(cursor.getString(16));
			uamount.setReputably(cursor.getFloat(17));
			uamount.setIsRecommend(cursor.getInt(18));
			uamount.setMemberServiceStart(cursor.getInt(19));
			uamount.setSpreadID(cursor.getString(20));
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return uamount;
	}
	
	/**
	 * 更新用户金额
	 * @param context
	 * @param Amount
	 * @return
	 */
	public static boolean updateAmount(Context context,float Amount) {
		boolean isflag = false;
		// Any exception, whether from opening the database or from the statement, is swallowed and
		// reported only as a false return; true is returned once the update and both closes have
		// run.
		try {
			DbHelper  openHelper = new DbHelper(context);
			SQLiteDatabase db = openHelper.getReadableDatabase();
			// There is no where clause, so every userAmount row gets the new total; the statement
			// holds whatever text FloatUnit.toString returns for the amount, spliced in directly.
			String sql = "update userAmount set userAmount="+FloatUnit.toString(Amount);
			db.execSQL(sql);
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
			isflag = true;
		} catch (Exception e) {
			
		}
		return isflag;
	}
	
	
	/**
	 * 保存账号信息
	 * @param context
	 * @param account 
	 * @param pwd
	 * @param flag 登陆状态  0  未登陆，1 已登录
	 * @param remeber 取出默认值  0  不是  1 是
	 * @param pwdmd5  MD5加密密码
	 * @return
	 */
	public static boolean saveAccount(Context context,String account,String pwd,int flag,final int remeber,String pwdmd5) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Clears the logged-in and remembered marks on every stored account before anything is
		// inserted, so afterwards only the new row can carry them. The reset runs even when
		// account is empty and nothing is inserted, so such a call clears both marks on all rows.
		String sql1 = "update account set flag=0,remeber=0";
		db.execSQL(sql1);
		// No check is made for an existing row with the same name, so saving one name twice adds
		// two rows; isAccount tests for one. Example: rows A with flag 1 and remeber 1 and B with
		// 0 and 0, then saving C with 1 and 1, leaves A at 0 and 0, B at 0 and 0, C at 1 and 1.
		if (!StringUnit.isNullOrEmpty(account)) {
			String sql = "insert into account values(?,?,?,?,?)";  
			Object objarray[] = {account,pwd,flag,remeber,pwdmd5};  
			db.execSQL(sql,objarray);  
		}
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 判断账号信息是否存在数据库中
	 * @param context
	 * @param account
	 * @return
	 */
	public static boolean isAccount(Context context,String account) {
		boolean flag = false;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The account is bound as a parameter; a null account becomes the text "null" through
		// String.valueOf, so it matches only a row whose name is that text. True as soon as one
		// matching row exists.
		String sql = "select * from account where name= ?";  
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(account)});  
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return flag;
	}
	
	/**
	 * 获得所有用户信息
	 * @param context
	 * @return
	 */
	public static ArrayList<AccountMsg> getAllAccount(Context context) {
		ArrayList<AccountMsg> arr = new ArrayList<AccountMsg>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Rows whose name is an empty string are left out; a NULL name also fails the <>
		// comparison in SQL, so such rows are skipped as well.
		String sql = "select * from account where name<>''";  
		Cursor cursor = db.rawQuery(sql, null);  
		// The fifth column is read only when the table has more than four columns, so a table
		// without passwordmd5 still loads and that field stays unset.
		int ColumnCount =cursor.getColumnCount();
		while (cursor.moveToNext()) {
			AccountMsg acc = new AccountMsg();
			acc.setAccount(cursor.getString(0));
			acc.setPassword(cursor.getString(1));
			acc.setFlag(cursor.getInt(2));
			acc.setRemeber(cursor.getInt(3));
			if(ColumnCount>4){
				acc.setPasswordmd5(cursor.getString(4));
			}
			arr.add(acc);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return arr;
	}
	
	/**
	 * 获取默认账号
	 * @param context
	 * @return
	 */
	public static AccountMsg getAccount(Context context) {
		AccountMsg acc = null;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from account";  
		Cursor cursor = db.rawQuery(sql, null); 
		// An empty account table returns null without a second query. Otherwise the first row with
		// remeber=1 is mapped, and if no row is marked the result is still null.
		if (cursor.getCount()>0) {
			String sqlq = "select * from account where remeber=1";
			Cursor cursor1 = db.rawQuery(sqlq, null); 
			int ColumnCount =cursor1.getColumnCount();
			if (cursor1.moveToFirst()) {
				acc = new AccountMsg();
				acc.setAccount(cursor1.getString(0));
				acc.setPassword(cursor1.getString(1));
				acc.setFlag(cursor1.getInt(2));
				acc.setRemeber(cursor1.getInt(3));
				if(ColumnCount>4){
					acc.setPasswordmd5(cursor1.getString(4));
				}
			}
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return acc;
	}
	
	/**
	 * 获取默认账号，只有一个账号且isRemeber为true时直接取该账号
	 * @param context
	 * @return
	 */
	public static AccountMsg getAccount(Context context,boolean isRemeber) {
		AccountMsg acc = null;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from account";  
		Cursor cursor = db.rawQuery(sql, null);  
		
		if (cursor.getCount()>0) {
			// The column count from the select over the whole table is also used for cursor1
			// below, since both queries select every column of the same table.
			int ColumnCount =cursor.getColumnCount();
			// With exactly one stored account and isRemeber true, that row is returned even if its
			// remeber column is 0. In every other case, including isRemeber false with one row,
			// only a row marked remeber=1 is returned. Example: one row with remeber 0 gives that
			// account for true and null for false.
			if (cursor.getCount()==1&&isRemeber) {
				if (cursor.moveToFirst()) {
					acc = new AccountMsg();
					acc.setAccount(cursor.getString(0));
					acc.setPassword(cursor.getString(1));
					acc.setFlag(cursor.getInt(2));
					acc.setRemeber(cursor.getInt(3));
					if(ColumnCount>4){
						acc.setPasswordmd5(cursor.getString(4));
					}
				}
			}else {
				String sqlq = "select * from account where remeber=1";
				Cursor cursor1 = db.rawQuery(sqlq, null);  
				if (cursor1.moveToFirst()) {
					acc = new AccountMsg();
					acc.setAccount(cursor1.getString(0));
					acc.setPassword(cursor1.getString(1));
					acc.setFlag(cursor1.getInt(2));
					acc.setRemeber(cursor1.getInt(3));
					if(ColumnCount>4){
						acc.setPasswordmd5(cursor1.getString(4));
					}
				}
			}
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return acc;
	}
	
	/**
	 * 退出账号
	 * @param context
	 */
	public static void exitAccount(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Only flag is cleared; remeber stays as it was, so getAccount can still find the
		// remembered account after logging out.
		String sql1 = "update account set flag=0";
		db.execSQL(sql1);
		if (MyApplication.outLog) {
			System.out.println("DBOperation: 退出账户 ");
		}
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 将对应账号设为默认登陆账号
	 * @param context
	 * @param account
	 */
	public static void updateAccount(Context context,String account,String pwd,int remeber,String pwdmd5) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// All rows are reset first, then only the named row is marked logged in and remembered and
		// gets the new passwords. If no row has that name the second update matches nothing and no
		// account is left marked. A null pwd or pwdmd5 is stored as the text "null" because of
		// String.valueOf.
		String sql1 = "update account set flag=0,remeber=0";
		db.execSQL(sql1);
		String sql2 = "update account set flag=1,remeber=1,password=?,passwordmd5=? where name= ?";
		db.execSQL(sql2, new Object[] {String.valueOf(pwd), String.valueOf(pwdmd5), String.valueOf(account)});
		 
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 修改账号密码
	 * @param context
	 * @param account
	 * @param pwd
	 */
	public static void updateAccountPwd(Context context,String account,String pwd) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Changes only the password column; passwordmd5 and both marker columns keep their values.
		String sql2 = "update account set password=? where name= ?";
		db.execSQL(sql2, new Object[] {String.valueOf(pwd), String.valueOf(account)}); 
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	
	
	/**
	 * 保存分类信息
	 * @param context
	 * @param id 类别ID
	 * @param pid 类别父级ID
	 * @param cid 类别级别
	 * @param name 别名
	 * @param info 简介
	 * @return
	 */
	public static boolean saveclassOther(Context context,int id,int pid,int cid,String name,String info) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Five values in classOther column order: id, pid, cid, name, info.
		String sql = "insert into classOther values(?,?,?,?,?)";  
		Object objarray[] = {id,pid,cid,name,info};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 删除分类信息
	 * @param context
	 */
	public static void deleteclassOther(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Clears the whole classOther table; both getClass overloads return empty lists until rows
		// are saved again.
		String sql = "delete from classOther";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 根据ParentId ClassId 获取相应分类信息
	 * @param context
	 * @param parentids 父级ID
	 * @param classIds 级别
	 * @return
	 */
	public static ArrayList<ClassModel> getClass(Context context,int parentids,int classIds) {
		ArrayList<ClassModel> cateList = new ArrayList<ClassModel>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The int ids are appended to the text. A classIds of -1 drops the level filter:
		// getClass(ctx, 5, -1) runs where pid=5, while getClass(ctx, 5, 2) runs where pid=5 and
		// cid=2.
		String sql = "select * from classOther where pid="+parentids;
		if (classIds!=-1) {
			sql += " and cid="+classIds;
		}
		Cursor cursor = db.rawQuery(sql, null);  
		while (cursor.moveToNext()) {
			ClassModel category = new ClassModel();
			category.setId(cursor.getInt(0));
			category.setPid(cursor.getInt(1));
			category.setCid(cursor.getInt(2));
			category.setName(cursor.getString(3));
			// The fifth column is read with getInt into hasSub.
			category.setHasSub(cursor.getInt(4));
			cateList.add(category);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return cateList;
	}
	
	
	/**
	 * Loads every classOther row with no filter, mapping the columns the same way as the filtered
	 * overload above.
	 */
	public static ArrayList<ClassModel> getClass(Context context) {
		ArrayList<ClassModel> cateList = new ArrayList<ClassModel>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from classOther"; 
		Cursor cursor = db.rawQuery(sql, null);  
		while (cursor.moveToNext()) {
			ClassModel category = new ClassModel();
			category.setId(cursor.getInt(0));
			category.setPid(cursor.getInt(1));
			category.setCid(cursor.getInt(2));
			category.setName(cursor.getString(3));
			category.setHasSub(cursor.getInt(4));
			cateList.add(category);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return cateList;
	}
	
	/**
	 * 保存全部类别信息
	 * @param context
	 * @param id 分类ID
	 * @param pid 分类父级ID
	 * @param name 别名
	 * @param info 简介
	 * @return
	 */
	public static boolean saveclassAll(Context context,int id,int pid,String name,String info) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Four values in classAll column order: id, pid, name, info.
		String sql = "insert into classAll values(?,?,?,?)";  
		Object objarray[] = {id,pid,name,info};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 删除全部分类信息
	 * @param context
	 */
	public static void deleteclassAll(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Clears the whole classAll table; getclassAll returns an empty list until rows are saved
		// again.
		String sql = "delete from classAll";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 获取全部分类信息
	 * @param context
	 * @param parentids 父级ID，需要获取全部值请填写-1
	 * @return
	 */
	public static ArrayList<ClassAllModel> getclassAll(Context context,int parentids) {
		ArrayList<ClassAllModel> cateList = new ArrayList<ClassAllModel>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from classAll"; 
		// Any negative parentids keeps the unfiltered query, not only -1; zero and above filter by
		// pid. Example: -1 returns every row, 0 returns rows whose pid is 0.
		if (parentids>=0) {
			sql = "select * from classAll where pid="+parentids; 
		}
		Cursor cursor = db.rawQuery(sql, null);  
		while (cursor.moveToNext()) {
			ClassAllModel category = new ClassAllModel();
			category.setId(cursor.getInt(0));
			category.setPid(cursor.getInt(1));
			// Only id, pid and name are mapped; the info column is not read back.
			category.setName(cursor.getString(2));
			cateList.add(category);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return cateList;
	}
	
	/**
	 * 保存报价信息
	 * @param context
	 * @param id 价格ID(主键ID)
	 * @param classId 类别ID
	 * @param parentId 父级ID
	 * @param classIndex 类别排序
	 * @param name 名称
	 * @param standard 标准
	 * @param unit 单位
	 * @param requestPrice 请求价格
	 * @param sendPrice 寄送价格
	 * @param warranty 维修保养
	 * @param orderId 排序ID
	 * @return
	 */
	public static boolean saveClassPrice(Context context,int id,int classId ,int parentId,String classIndex,
			String name,String standard,String unit,float requestPrice,float sendPrice,String warranty,int orderId) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "insert into classPrice values(?,?,?,?,?,?,?,?,?,?,?)";  
		// Eleven values matched index for index by getClassPrice; both prices are bound as floats.
		Object objarray[] = {id,classId,parentId,classIndex,name,standard,unit,requestPrice,sendPrice,warranty,orderId};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 删除报价信息
	 * @param context
	 */
	public static void deleteClassPrice(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Clears every price row, after which getClassPriceCount returns 0.
		String sql = "delete from classPrice";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 根据分类ID获取报价列表
	 * @param context
	 * @param parentid 父级分类ID
	 * @param classId 分类id  -1为全部
	 */
	public static ArrayList<ClassPriceModel> getClassPrice(Context context,int parentid,int classId) {
		ArrayList<ClassPriceModel> cateList = new ArrayList<ClassPriceModel>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The parent filter always applies; classId -1 returns every price under that parent, any
		// other value narrows to one class. Example: (3, -1) gives where ParentID=3, and (3, 8)
		// adds and classID=8.
		String sql = "select * from classPrice where ParentID="+parentid;
		if (classId!=-1) {
			sql += " and classID="+classId;
		}
		Cursor cursor = db.rawQuery(sql, null);  
		while (cursor.moveToNext()) {
			ClassPriceModel category = new ClassPriceModel();
			category.setId(cursor.getInt(0));
			category.setClassID(cursor.getInt(1));
			category.setParentID(cursor.getInt(2));
			category.setClassIndex(cursor.getString(3));
			category.setName(cursor.getString(4));
			category.setStandard(cursor.getString(5));
			category.setUnit(cursor.getString(6));
			category.setRequestPrice(cursor.getFloat(7));
			category.setSendPrice(cursor.getFloat(8));
			category.setWarranty(cursor.getString(9));
			category.setOrderID(cursor.getInt(10));
			cateList.add(category);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return cateList;
	}
	
	
	/**
	 * 获取数据库中共有多少条报价数据
	 * @param context
	 */
	public static int getClassPriceCount(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from classPrice";
		// Counts by selecting every row and asking the cursor for its row count; an empty table
		// gives 0.
		Cursor cursor = db.rawQuery(sql, null); 
		int count = cursor.getCount();
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return count;
	}
	
	
	
	/**
	 * 根据类别查询已读的ID
	 * @param context
	 * @param classStr 新闻表ID
	 * @return
	 */
	public static String[] SelectMsg(Context context,String classStr) {
		String[] str = null;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select id from newsReadInfo where class = ?";  
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(classStr)});  
		try {
			// The array is sized to the row count, so an unknown class gives an empty array, not
			// null; null comes back only if something throws before this assignment. Example: two
			// rows for the class with ids 3 and 7 give {"3","7"}, in the order SQLite returns
			// them. Exceptions are swallowed and the cursor is still closed in finally.
			str = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				str[i] = cursor.getString(0);
				i++;
			}
		} catch (Exception e) {
		}finally{
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return str;
	}
	
	/**
	 * 插入ID
	 * @param context
	 * @param classStr
	 * @param id
	 */
	public static void insertMsg(Context context,String classStr,int id) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Stores the class first and the id second, with no duplicate check, so marking one id
		// twice adds two rows and SelectMsg then returns it twice.
		String sql = "insert into newsReadInfo values(?,?)";  
		Object objarray[] = {classStr,id};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 保存消息信息
	 * @param context
	 * @param id
	 * @param title
	 * @param time
	 * @param types 
	 * @param addUserID 添加人ID
	 * @param addUser
	 * @param groupID
	 * @param toID
	 * @param orderID
	 * @param content
	 * @return
	 */
	public static boolean saveMessage(Context context,int id,String title,String time,int types,int addUserID,String addUser,
			int groupID,int toID,int orderID,String content) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "insert into message values(?,?,?,?,?,?,?,?,?,?,?,?)";  
		// The two trailing 1s fill the last two columns: getMessage reads index 10 as the delete
		// marker and 11 as flag, so a new message starts visible with isdelete 1 and with flag 1,
		// which updateMessage sets to 0.
		Object objarray[] = {id,title,time,types,addUserID,addUser,groupID,toID,orderID,content,1,1};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	/**
	 * 删除全部消息
	 */
	public static void deleteAllMessage(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// A soft delete: rows stay in the table with isdelete=0, which getMessage filters out,
		// while IshavedMessage and getMessageDetail still find them.
		String sql = "update message set isdelete=0";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 修改消息状态为已读
	 * @param context
	 * @param id 消息ID
	 */
	public static void updateMessage(Context context,int id) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Sets flag to 0 for the given id; an id with no row changes nothing.
		String sql = "update message set flag=0 where id="+id;  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 根据ID删除消息
	 * @param context
	 * @param id 消息ID
	 */
	public static void deleteSigleMessage(Context context,int id) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The same soft delete as deleteAllMessage, limited to a single id by the where clause.
		String sql = "update message set isdelete=0 where id="+id;  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 删除消息
	 * @param context
	 * @param arr
	 */
	public static void deleteMessage(Context context,ArrayList<Integer> arr) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Runs one update per id on the same open connection, each as its own statement; an empty
		// list runs none.
		for (int i = 0; i < arr.size(); i++) {
			String sql = "update message set isdelete=0 where id="+String.valueOf(arr.get(i));  
			db.execSQL(sql);  
		}
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 获取消息列表
	 * @param context
	 * @return
	 */
	public static ArrayList<NoticeInfo> getMessage(Context context){
		ArrayList<NoticeInfo> arr = new ArrayList<NoticeInfo>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Only rows with isdelete 1 are listed, oldest first by datetime(time). Times that
		// SQLite's datetime() cannot parse give NULL, and NULLs sort before all other values in
		// ascending order.
		String sql = "select * from message where isdelete = 1 order by datetime(time)";  
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			NoticeInfo info = new NoticeInfo();
			info.setId(cursor.getInt(0));
			info.setTitle(cursor.getString(1));
			info.setTime(cursor.getString(2));
			info.setType(cursor.getInt(3));
			info.setAddUserID(cursor.getInt(4));
			info.setAddUser(cursor.getString(5));
			info.setGroupID(cursor.getInt(6));
			info.setToID(cursor.getInt(7));
			info.setOrderID(cursor.getInt(8));
			info.setContent(cursor.getString(9));
			info.setDelete(cursor.getInt(10));
			info.setFlag(cursor.getInt(11));
			arr.add(info);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return arr;
	}
	
	/**
	 * 判断该消息是否存在
	 * @param context
	 * @param id
	 * @return
	 */
	public static boolean IshavedMessage(Context context,int id) {
		boolean flag = false;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Checks the id whatever its isdelete value, so a message removed by the soft delete still
		// counts as present.
		String sql = "select * from message where id="+id; 
		Cursor cursor = db.rawQuery(sql, null); 
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return flag;
	}
	
	/**
	 * 获取消息正文
	 * @param context
	 * @param id 消息ID
	 * @return
	 */
	public static NoticeInfo getMessageDetail(Context context,int id) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from message where id="+id; 
		Cursor cursor = db.rawQuery(sql, null); 
		// Returned empty when the id is unknown; the delete marker and flag columns are not copied
		// here.
		NoticeInfo info = new NoticeInfo();
		if (cursor.moveToFirst()) {
			info.setId(cursor.getInt(0));
			info.setTitle(cursor.getString(1));
			info.setTime(cursor.getString(2));
			info.setType(cursor.getInt(3));
			info.setAddUserID(cursor.getInt(4));
			info.setAddUser(cursor.getString(5));
			info.setGroupID(cursor.getInt(6));
			info.setToID(cursor.getInt(7));
			info.setOrderID(cursor.getInt(8));
			info.setContent(cursor.getString(9));
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return info;
	}
	
	/**
	 * 保存聊天信息
	 * @param context
	 * @param msgType 消息类型
	 * @param from 发送人
	 * @param to 接收人
	 * @param key 消息唯一key
	 * @param format 发送格式
	 * @param deviceType 消息设备类型
	 * @param content 消息正文
	 * @param fromWhere 消息来源
	 * @return
	 */
	public static boolean saveChatMsg(Context context,int msgType,String from,String to,String key,
			int format,int deviceType,String content,int fromWhere) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Eight values in msgChat column order; getChatMsg reads them back by the same indexes.
		String sql = "insert into msgChat values(?,?,?,?,?,?,?,?)";  
		Object objarray[] = {msgType,from,to,key,format,deviceType,content,fromWhere};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return true;
	}
	
	
	/**
	 * 检查Key是否存在
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean isChatMsg(Context context,String key) {
		boolean flag = false;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Looks up by msgKey, the column holding the key argument of saveChatMsg; true as soon as
		// one row matches.
		String sql = "select * from msgChat where msgKey=?";  
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(key)}); 
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return flag;
	}
	
	/**
	 * 根据from to获取消息内容
	 * @param context
	 * @param from 发送人
	 * @param to　接收人
	 * @return
	 */
	public static ArrayList<ChatMessage> getChatMsg(Context context,String from,String to){
		ArrayList<ChatMessage> arr = new ArrayList<ChatMessage>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Matches one direction only: lines stored with from and to swapped are not returned. Rows
		// come back in SQLite's default order, since there is no order by.
		String sql = "select * from msgChat where msgFrom=? and msgTo= ?";  
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(from), String.valueOf(to)}); 
		while (cursor.moveToNext()) {
			ChatMessage msg = new ChatMessage();
			msg.setMsgType(cursor.getInt(0));
			msg.setFrom(cursor.getString(1));
			msg.setTo(cursor.getString(2));
			msg.setKey(cursor.getString(3));
			msg.setFormat(cursor.getInt(4));
			msg.setDeviceType(cursor.getInt(5));
			msg.setContent(cursor.getString(6));
			msg.setFromWhere(cursor.getInt(7));
			arr.add(msg);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return arr;
	}
	
	/**
	 * 根据from to 删除其对应的聊天信息
	 * @param context
	 * @param from 发送人
	 * @param to 接收人
	 */
	public static void deleteChatMsg(Context context,String from,String to) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Deletes one direction only, mirroring getChatMsg; lines sent the other way stay stored.
		String sql = "delete from msgChat where msgFrom=? and msgTo= ?";  
		db.execSQL(sql, new Object[] {String.valueOf(from), String.valueOf(to)});  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	
	/**
	 * 保存联系人
	 * @param context
	 * @param name
	 * @param id
	 */
	public static void saveContact(Context context,String name,String id) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "insert into contact values(?,?)";  
		// id is bound before name, the reverse of the parameter order, matching the indexes
		// getContact reads: id at 0, name at 1.
		Object objarray[] = {id,name};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 判断联系人是否在数据库中存在
	 * @param context
	 * @param id 联系人ID
	 * @return
	 */
	public static boolean isContact(Context context,String id) {
		boolean flag = false;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from contact where id=?";  
		// True as soon as one contact row has this id; a null id is bound as the text "null".
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(id)}); 
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return flag;
	}
	
	public static ArrayList<ContactInfo> getContact(Context context){
		ArrayList<ContactInfo> arr = new ArrayList<ContactInfo>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from contact";  
		Cursor cursor = db.rawQuery(sql, null);
		// A fixed entry with id "0" is placed first, before any stored contacts, so the list
		// always has at least one item and its size is the row count plus one.
		ContactInfo info1 = new ContactInfo();
        info1.setId("0");
        String companyName = "示例服务";
        info1.setName(companyName);
		arr.add(info1);
		while (cursor.moveToNext()) {
			ContactInfo info = new ContactInfo();
			info.setId(cursor.getString(0));
			info.setName(cursor.getString(1));
			arr.add(info);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return arr;
	}
	
	/**
	 * 删除所有联系人
	 * @param context
	 */
	public static void deleteAllContact(Context context) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Empties the contact table; getContact still returns its fixed first entry afterwards.
		String sql = "delete from contact";  
		db.execSQL(sql);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 删除单个联系人
	 * @param context
	 * @param id
	 */
	public static void deleteSingleContact(Context context,String id) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Removes every row with that id; a null id is bound as the text "null".
		String sql = "delete from contact where id=?";  
		db.execSQL(sql, new Object[] {String.valueOf(id)});  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	/**
	 * 根据id获取联系人名字
	 * @param context
	 * @param id 
	 * @return
	 */
	public static String getContactName(Context context,String id) {
		// Starts as an empty string, which is what comes back when no contact has the id.
		String Name = "";
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select name from contact where id=?";  
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(id)}); 
		if (cursor.moveToFirst()) {
			Name = cursor.getString(0);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return Name;
	}
	
	/**
	 * 保存历史浏览信息
	 * @param context
	 * @param id 需求id
	 * @param img 图片
	 * @param title 标题
	 * @param address 地址
	 * @param cate 内容
	 * @param time 时间
	 */
	public static void saveHostory(Context context,int id,String img ,String title,String address,String cate,String time) {
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Six values in history column order, with no duplicate check; isHistory tells whether an
		// id is already stored.
		String sql = "insert into history values(?,?,?,?,?,?)";  
		Object objarray[] = {id,img,title,address,cate,time};  
		db.execSQL(sql,objarray);  
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}
	
	
	/**
	 * 判断该历史记录是否存在
	 * @param context
	 * @param id 需求id
	 */
	public static boolean isHistory(Context context,int id) {
		boolean flag = false;
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// The int id is compared against a quoted text literal, for example id 5 gives where
		// id='5'.
		String sql = "select * from history where id='"+id+"'"; 
		Cursor cursor = db.rawQuery(sql, null); 
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return flag;
	}
	
	/**
	 * 获取所有历史浏览记录
	 * @param context
	 * @return
	 */
	public static ArrayList<NeedsInfo> getHistory(Context context){
		ArrayList<NeedsInfo> arr = new ArrayList<NeedsInfo>();
		DbHelper  openHelper = new DbHelper(context);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		String sql = "select * from history";  
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			NeedsInfo info = new NeedsInfo();
			info.setId(cursor.getInt(0));
			info.setSmallImgUrl(cursor.getString(1));
			info.setTitle(cursor.getString(2));
			info.setAdrress(cursor.getString(3));
			// The value saved as cate at index 4 is read back into the content field.
			info.setContent(cursor.getString(4));
			info.setTime(cursor.getString(5));
			arr.add(info);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
		return arr;
	}
}
