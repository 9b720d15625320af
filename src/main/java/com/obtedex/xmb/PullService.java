/*
 * Background service that posts local notifications from rules in the bundled PushData.txt asset
 * and wakes itself again through AlarmManager. Each start first handles optional extras: the
 * activity name, a login-time reset, and an immediate message. StartService then posts the message
 * picked by the previous run if pushing is on and the app is in the background, Init re-reads the
 * asset and picks the nearest upcoming push, and SetPushAlarm restarts the service when that push
 * is due. The fields content, isCanPush, sleepTime and pushID carry this choice from one run to
 * the next. Settings persist in the private "data" preferences.
 */
package com.obtedex.xmb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so GetInstance returns null while the service is
	 * not created.
	 */
	public static PullService instance;
	/**
	 * Public static and true by default; StartService posts a scheduled message only while it is
	 * true.
	 */
	public static boolean isAppOnBackgound = true;
	private int icon;
	private int labelRes;
	private String mainActivityName;
	private AlarmManager alarmManager;
	
	private final String fileName = "PushData.txt";
	private final String dataName = "data";
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day: both the fallback wait and the upper bound for any
	 * target.
	 */
	private final long DefaultSleepTime = 24 * 60 * 60 * 1000;

	/**
	 * Wait until the next alarm. Init resets it to one day, and only SetSleepTime shortens it.
	 */
	private long sleepTime = DefaultSleepTime;
	// 推送开关
	private boolean isPush = true;
	/**
	 * True only once SetSleepTime has accepted a target in the last Init; the next StartService
	 * reads it.
	 */
	private boolean isCanPush = false;
	
	private String content;
	/**
	 * 0 for daily or weekly pushes, 1 for once-after-login pushes, which SaveLastLoginTime cancels
	 * by that ID.
	 */
	private int pushID = 0;
	private long lastLoginTime;
	
	
	
	
	public static PullService GetInstance(){
		return instance;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		try {
			// 根据包名，获取到应用名称、图标id，用于通知栏
			ApplicationInfo info = getPackageManager()
					.getApplicationInfo(
							this.getPackageName(),
							0);
			// The app's icon and label feed every notification built in PushMsg.
			icon = info.icon;
			labelRes = info.labelRes;
			SharedPreferences settings = this.getSharedPreferences(dataName, MODE_PRIVATE);
			// U3D获取MainActivity名称
			mainActivityName = settings.getString("mainActivityName", null);
			// 默认是当前执行代码的时间
			lastLoginTime = settings.getLong("lastLoginTime", System.currentTimeMillis());
			// 默认是开启推送
			isPush = settings.getBoolean("isPush", true);
			CommonBaseActivity.Print(" ------------------ PullService : onCreate: " + 
					mainActivityName + " : " + lastLoginTime + " : " + isPush);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// The intent is null when the system restarts this sticky service after killing it, so
			// only the scheduling steps run.
			if(intent != null){
				if (intent.hasExtra("mainActivityName")) {
					mainActivityName = intent.getStringExtra("mainActivityName");
					SaveData("mainActivityName", mainActivityName);
				}
				// Only the presence of this extra matters; its value is ignored and the current
				// time is stored.
				if (intent.hasExtra("lastLoginTime")) {
					SaveLastLoginTime();
				}
				// An explicit message is posted at once, whatever isPush or the background flag
				// say.
				if (intent.hasExtra("msg")) {
					PushMsg(intent.getStringExtra("msg"));
				}
			}		
			// U3D 获得json文件并初始化
			StartService();
			// 设置推送定时器
			SetPushAlarm();
		} catch (Exception e) {
			// If any step throws, the later ones in this run are skipped, including scheduling the
			// alarm.
			CommonBaseActivity.Print(" --- kot push.onStartCommand exception: " + e.getMessage());
			e.printStackTrace();
		}
		// 与参数值标识 START_STICKY 长期运行要使用的参数值
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {
		CommonBaseActivity.Print(" ------------------ PullService : onDestroy");
		instance = null;
		super.onDestroy();
	}

	// 设置推送定时器
	private void SetPushAlarm() {

		// The same explicit intent and request code 0 are used each time, so the PendingIntents
		// match and AlarmManager.set replaces the earlier alarm instead of adding one.
		Intent intent = new Intent();
		intent.setClass(this, PullService.class);
		// pull服务的执行类型，intent是需要执行的Intent/onStartCommand()中的intent
		PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
		
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 传递相应的参数值，告诉系统到时候帮我执行你(pull服务)
		// sleepTime 毫秒后再次启动服务
		long triggerAtTime = System.currentTimeMillis() + sleepTime;
		// RTC_WAKEUP uses wall-clock time and wakes the device; a sleepTime of 3 hours gives now +
		// 10,800,000 ms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pIntent);
	}
	
	// U3D获得json文件并初始化
	private void StartService() {
		CommonBaseActivity.Print("pullService : StartService\ufffd\ufffd\ufffd\ufffdStart check: " + isCanPush + "--" + content+ "--" + mainActivityName + ":" + getPackageName() + "---\ufffd\u01f7\ufffd\ufffd\u0328\ufffd\ufffd\ufffd\ufffd:" + PullService.isAppOnBackgound);
		// Posts the content picked by the previous Init. On the first run after onCreate,
		// isCanPush is still false, so nothing is posted.
		if (isPush && isCanPush && PullService.isAppOnBackgound) {
			PushMsg(content);
		}
		// Init runs after the push, so it replaces content only once that content has been used.
		Init();
		CommonBaseActivity.Print("------------------ PullService : StartService : " + isCanPush + "--" + content + "--" + sleepTime);
	}
	
	// 推送一条通知
	public void PushMsg(String msg) {
		try {
			
			CommonBaseActivity.Print(" ---------- kot PullService::notifyPushMsg:" + mainActivityName);
			// 实例化管理通知栏的对象
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Notification 显示的图标，滚动标记中显示的内容，时间毫秒对象
			Notification notification = new Notification(icon, getResources()
					.getText(labelRes), System.currentTimeMillis());
			//删除标志
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			//设置通知栏的效果
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE ;      //声音，震动
	
			PrintTime(System.currentTimeMillis());
			
			//notification setting
			Intent intent = new Intent();
			// The tap target is the stored activity name within this package.
			intent.setComponent(new ComponentName(getPackageName(), mainActivityName));
			
			// These flags bring an existing activity instance to the front instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			
			// Request code labelRes with FLAG_UPDATE_CURRENT reuses one PendingIntent across all
			// pushes.
			PendingIntent pIntent = PendingIntent
					.getActivity(
							this,
							labelRes,
							intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(this, getResources().getText(labelRes),
					msg, pIntent);
			
			// A notification with the same pushID replaces the one shown before.
			nm.notify(pushID, notification);
		} catch (Exception e) {
			CommonBaseActivity.Print(" --- kot push.notifyPushMsg exception: " + e.toString());
			e.printStackTrace();
		}
	}
	

	// U3D 获得json文件并初始化
	private void Init() {
		// Resets the choice so a target from the last run cannot carry over; if no rule matches,
		// isCanPush stays false and the alarm fires after one day.
		isCanPush = false;
		sleepTime = DefaultSleepTime;
		pushID = 0;

		try {
			// 得到json文件
			InputStream inputStream = getResources().getAssets().open(fileName);
			byte[] bytes = read(inputStream);
			String str = new String(bytes);
			// 转成对象、封装成JSON对象
			JSONObject json = new JSONObject(str);

			if (json.length() <= 0) {
				return;
			}

			// json里面serve为键值
			JSONObject serve = json.getJSONObject("serve");
			// A true result means the quiet window after the server opens is active, so no push is
			// scheduled.
			if (serve != null && HandleServe(serve.optString("open"), serve.optInt("days"))) {
				return;
			}

			// period为键取出json值
			if (System.currentTimeMillis() < this.lastLoginTime + 5*24*60*60*1000) {
				JSONArray period = json.getJSONArray("period");
				// 上次登录五天内的定时推送内容
				for (int i = 0; i < period.length(); i++) {
					JSONObject period_item = period.getJSONObject(i);
					if (HandlePeriod(period_item.optString("time"), period_item.optString("loop"))) {
						content = period_item.optString("content");
					}
				}
			}
			
			JSONArray once = json.getJSONArray("once");
			for (int i = 0; i < once.length(); i++) {
				JSONObject once_item = once.getJSONObject(i);
				int day = HandleOnce(once_item.getJSONArray("time"));
				// A result of 0 means no listed day was accepted.
				if (0 != day) {
					pushID = 1;
					// With day 3, every "(day)" in the text becomes "3".
					content = once_item.optString("content").replaceAll("\\(day\\)", day + "");
				}
			}
		} catch (Exception e) {
			CommonBaseActivity.Print(" --- kot push.Init exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// 开服后的指定天数内不推送
	private boolean HandleServe(String openTime, int days) throws ParseException {
		CommonBaseActivity.Print("HandleServe: " + openTime + "," + days);
		// An empty open time disables the quiet window.
		if (openTime.isEmpty()) {
			return false;
		}
		// yyyy：年 MM：月 dd：日 HH：小时（24小时制） mm：分 ss：秒
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(openTime);
		Calendar c_cur = Calendar.getInstance();
		Calendar c_distance = Calendar.getInstance();
		c_distance.setTime(date);

		// Before the open time, this branch is skipped and the code falls through to suppression.
		if (c_cur.after(c_distance)) {
			// 获取缓存的首次登录时间
			SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
			long pre_login_time = settings.getLong("firstLoginTime", 0);
			// 如果没有，则说明是第一次登陆
			if (0 == pre_login_time) {
				pre_login_time = System.currentTimeMillis();
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("firstLoginTime", pre_login_time);
				editor.commit();
			}
			// 首次登陆时间
			if (pre_login_time > c_distance.getTimeInMillis()) {
				c_distance.setTimeInMillis(pre_login_time);
			}
			// 加上指定的天数
			c_distance.add(Calendar.DAY_OF_MONTH, days);
			if (c_cur.after(c_distance)) {
				return false;
			}
		}
		CommonBaseActivity.Print("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\u05ae\ufffd\ufffd!");
		isCanPush = false;
		return true;
	}

	// 按天（d）或按星期（w加星期数字）循环的定时推送
	private boolean HandlePeriod(String time, String loop) throws ParseException {
		// Both fields are required; an empty one makes the item match nothing.
		if (time.isEmpty() || loop.isEmpty()) {
			return false;
		}
		// HH：小时（24小时制） mm：分 ss：秒
		Calendar calendar = Calendar.getInstance();
		Calendar c_distance = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date date = sdf.parse(time);

		// Only the time of day is taken from the parsed value.
		int hour = date.getHours();
		int min = date.getMinutes();
		int second = date.getSeconds();

		// This gives today's date at the configured time.
		c_distance.set(Calendar.HOUR_OF_DAY, hour);
		c_distance.set(Calendar.MINUTE, min);
		c_distance.set(Calendar.SECOND, second);
		c_distance.set(Calendar.MILLISECOND, 0);

		if (loop.equalsIgnoreCase("d")) {
			if (c_distance.before(calendar)) {
				// A daily time already past today moves to tomorrow.
				c_distance.add(Calendar.DAY_OF_MONTH, 1);
			}
			return SetSleepTime(c_distance);
		}

		// A weekly rule needs at least one digit after 'w'.
		if (loop.length() > 1) {
			switch (loop.toLowerCase().charAt(0)) {
			case 'w':
				for (int i = 1; i < loop.length(); i++) {
					// Calendar.SUNDAY is 1, so digit 0 gives Sunday, 1 gives Monday and 6 gives
					// Saturday; "w15" means Monday and Friday.
					c_distance.set(Calendar.DAY_OF_WEEK, loop.charAt(i) - '0' + 1);
					if (c_distance.before(calendar)) {
						c_distance.add(Calendar.DAY_OF_WEEK, 7);
					}
					// 是否是每周几的比较
					if (SetSleepTime(c_distance)) {
						// Stops at the first digit whose time shortens sleepTime; later digits are
						// not checked.
						return true;
					} else {
						// Resets the date to today, and has the calendar work out its week again,
						// so a week added for an earlier digit does not carry into the next one.
						c_distance.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						c_distance.getTimeInMillis();
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	// 上次登录后第几天的一次性推送，返回命中的天数
	private int HandleOnce(JSONArray times) throws JSONException {
		// Each listed day counts from the last login time.
		Calendar calendar = Calendar.getInstance();
		// 上次登陆时间
		calendar.setTimeInMillis(lastLoginTime);
	
		for (int i = 0; i < times.length(); i++) {
			int day = times.getInt(i);
			// For times [1, 3] with the last login 2 days and 1 hour ago, day 1 is past, while day
			// 3 is 23 hours away, under the one-day default, so 3 is returned.
			calendar.add(Calendar.DAY_OF_MONTH, day);
			if (SetSleepTime(calendar)) {
				return day;
			}
			// Undoes the offset so the next day counts from the login time again.
			calendar.add(Calendar.DAY_OF_MONTH, -day);
		}
		return 0;
	}

	/**
	 * Accepts a target only if it is in the future and sooner than the current sleepTime, so
	 * nothing beyond one day ahead ever qualifies. With a 24-hour sleepTime, a target 3 hours away
	 * sets it to 3 hours; a later target 5 hours away is then rejected.
	 */
	private boolean SetSleepTime(long c_time) {
		long endTime = c_time - System.currentTimeMillis();
		// 取最近的一个推送时间
		if (endTime < sleepTime && endTime > 0) {
			isCanPush = true;
			sleepTime = endTime;
		} 
		else {
			return false;
		}
		return true;
	}

	private boolean SetSleepTime(Calendar c_distance) {
		return SetSleepTime(c_distance.getTimeInMillis());
	};

	// U3D调用IsPush,开关控制
	public void IsPush(boolean b) {
		// This logs the value before it is overwritten.
		CommonBaseActivity.Print("PullService.IsPush: " + isPush);
		// U3D开关，是否执行推送
		isPush = b;
		// The value is persisted so that onCreate restores it after a restart.
		SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isPush", isPush);
		editor.commit();
	}

	// 保存最新一次登录时间
	public void SaveLastLoginTime() {
		CommonBaseActivity.Print("save last login time!");
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes only the once-after-login notification (ID 1); a daily or weekly one (ID 0)
		// stays.
		nm.cancel(1);

		// 记录当前时间
		lastLoginTime = System.currentTimeMillis();
		SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastLoginTime", lastLoginTime);
		editor.commit();
	}

	// 读取输入流的全部内容
	public byte[] read(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks. On an error, the bytes read so far are returned, and the
		// streams are closed only if reading succeeds.
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inputStream.close();
		} catch (Exception e1) {
			System.out.println(" --- kot push.notifyPushMsg exception");
			e1.printStackTrace();
		}
		return outStream.toByteArray();
	}

	// 打印时间
	private String PrintTime(long testTime)
	{
		// "SS" prints milliseconds with at least two digits.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS"); //24小时制
		String date = format.format(testTime);
		CommonBaseActivity.Print(" --- PullService\ufffd\ufffdPrintCalendar: " + date);
		return  " --- PullService\ufffd\ufffdPrintCalendar: " + date;
	}
	
	private void SaveData(String variable,String value) {
		SharedPreferences settings = getSharedPreferences(dataName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(variable, value);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}
}
