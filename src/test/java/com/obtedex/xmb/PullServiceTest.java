/*
 * Tests PullService as Android would start it: by an Intent, and again by the intent saved in the
 * alarm it sets. at() shifts the default time zone so the local clock reads a chosen weekday and
 * time without changing the real clock. The "data" preferences hold the login times and activity
 * name that the service reads and writes. start() keeps one ServiceController with a rising
 * startId, so repeated starts reach the same instance until a test destroys it.
 */
package com.obtedex.xmb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import com.lanbevex.xmb.u8sdk.MainActivity;

/** The push service, started as Android starts it: by an Intent, and again by the alarm it sets. */
@RunWith(RobolectricTestRunner.class)
public class PullServiceTest {
	/**
	 * Durations in milliseconds.
	 */
	static final long MINUTE = 60 * 1000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	static final String DAILY = "Daily rewards are waiting for you.", WEEKLY = "The weekend boss is open.";
	/**
	 * Saved so that restoreZone can undo the shifts at() makes to the default time zone.
	 */
	final TimeZone zone = TimeZone.getDefault();
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the service uses, so the tests can seed it and read back what it
	 * stores.
	 */
	SharedPreferences prefs = app.getSharedPreferences("data", Application.MODE_PRIVATE);
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	ServiceController<PullService> service;
	/**
	 * now is the real time read by the last at(), and alarm waits are measured from it.
	 */
	long now;
	int startId;

	@Before
	public void gameInBackground() {
		PullService.isAppOnBackgound = true;
		// A firstLoginTime of 1 millisecond after the epoch puts the first login long in the past
		// for every test that keeps it.
		prefs.edit().putString("mainActivityName", MainActivity.class.getName()).putLong("firstLoginTime", 1).commit();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the local clock, by the default time zone, to the given day of the week and time. */
	void at(int dayOfWeek, int hour, int minute) {
		now = System.currentTimeMillis();
		// Adding the offset to now lands on the chosen local time. For example, Wednesday (4)
		// 19:00 gives 6 days and 19 hours. Taking the difference mod a week keeps the offset in
		// the range 0 to under 7 days, which fits an int.
		long local = (dayOfWeek + 2) * DAY + hour * HOUR + minute * MINUTE; // 1970-01-04 was a Sunday
		TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(local - now, 7 * DAY), "test"));
	}

	void lastLogin(long millis) {
		prefs.edit().putLong("lastLoginTime", millis).commit();
	}

	void start(Intent intent) {
		if (service == null) {
			service = Robolectric.buildService(PullService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	/** Asserts the alarm is set to start the service after the given wait, then lets it go off. */
	void alarmAfter(long wait) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Allows 2 seconds for time that passes between at() and the scheduling.
		assertEquals(wait, alarm.triggerAtTime - now, 2000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PullService.class.getName(), intent.getComponent().getClassName());
		start(intent);
	}

	String pushed(int id) {
		Notification n = notifications.getNotification(id);
		// Null when nothing was posted under that id.
		return n == null ? null : shadowOf(n).getContentText().toString();
	}

	@Test
	public void pushNowShowsTheMessageAndOpensTheGame() {
		// With the preferences empty, the activity name can only come from the intent, and the
		// test checks that the service then saves it.
		prefs.edit().clear().commit();
		Intent intent = new Intent(app, PullService.class).putExtra("mainActivityName", MainActivity.class.getName()).putExtra("msg", "hello");
		// The manifest declares the service, so an explicit intent resolves to it.
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		start(intent);
		Notification n = notifications.getNotification(0);
		assertEquals("Game Shell", shadowOf(n).getContentTitle());
		assertEquals("hello", pushed(0));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), prefs.getString("mainActivityName", null));
	}

	@Test
	public void dailyPushGoesOffOnlyWhileTheGameIsNotInFront() {
		at(Calendar.WEDNESDAY, 19, 0);
		lastLogin(now);
		start(new Intent(app, PullService.class));
		// The game comes to the front before the alarm goes off an hour later, so nothing is
		// posted.
		PullService.isAppOnBackgound = false;
		alarmAfter(HOUR);
		assertNull(pushed(0));
		// at() reads the clock again, so the later alarm is measured from a fresh now.
		at(Calendar.WEDNESDAY, 19, 0);
		PullService.isAppOnBackgound = true;
		start(new Intent(app, PullService.class));
		alarmAfter(HOUR);
		assertEquals(DAILY, pushed(0));
	}

	@Test
	public void weeklyPushTakesTheNearestOfItsDays() {
		at(Calendar.SATURDAY, 10, 0);
		lastLogin(now);
		start(new Intent(app, PullService.class));
		// Saturday at 10:00, with the alarm two hours on, means the weekly push is due at 12:00
		// that day.
		alarmAfter(2 * HOUR);
		assertEquals(WEEKLY, pushed(0));
	}

	@Test
	public void oncePushFillsInTheDayUntilTheNextLogin() {
		at(Calendar.WEDNESDAY, 19, 30);
		// The last login was 6 days and 23 hours ago, and the once message counts it as 7 days.
		lastLogin(now - 7 * DAY + HOUR);
		start(new Intent(app, PullService.class));
		alarmAfter(HOUR); // the daily push, 30 minutes away, counts only within five days of the last login
		assertEquals("Your troops have waited 7 days for you.", pushed(1));
		PullService.isAppOnBackgound = false;
		// The app is now in front, and the new start records the current time as the last login
		// rather than the extra's 0. The once message is not posted again.
		start(new Intent(app, PullService.class).putExtra("lastLoginTime", 0L));
		assertNull(pushed(1));
		assertEquals(now, prefs.getLong("lastLoginTime", 0), 2000);
		// With a fresh login, the daily push due at 20:00 counts again.
		alarmAfter(30 * MINUTE);
	}

	@Test
	public void serveHoldsPushesBackForDaysAfterTheFirstLogin() {
		prefs.edit().remove("firstLoginTime").commit();
		at(Calendar.WEDNESDAY, 19, 0);
		lastLogin(now);
		start(new Intent(app, PullService.class));
		// A start with no firstLoginTime stores the current time as the first login.
		assertEquals(now, prefs.getLong("firstLoginTime", 0), 2000);
		// The next alarm is a day away and nothing is posted, because pushes are held back right
		// after the first login.
		alarmAfter(DAY);
		assertNull(pushed(0));
		// With the first login 3 days and a minute ago, the hold is over, and the daily push is
		// due in an hour again.
		prefs.edit().putLong("firstLoginTime", now - 3 * DAY - MINUTE).commit();
		start(new Intent(app, PullService.class));
		alarmAfter(HOUR);
		assertEquals(DAILY, pushed(0));
	}

	@Test
	public void pushSwitchIsKeptAndStopsScheduledPushes() {
		at(Calendar.WEDNESDAY, 19, 0);
		lastLogin(now);
		start(new Intent(app, PullService.class));
		PullService.GetInstance().IsPush(false);
		// Destroying the service and building a new one shows that the switch is kept in storage,
		// not in the instance.
		service.destroy();
		service = null;
		start(new Intent(app, PullService.class));
		// The alarm is still set for the hour, but nothing is posted while the switch is off.
		alarmAfter(HOUR);
		assertNull(pushed(0));
		// After the switch is turned back on, the next alarm is again an hour after now and the
		// daily message is posted.
		PullService.GetInstance().IsPush(true);
		alarmAfter(HOUR);
		assertEquals(DAILY, pushed(0));
	}
}
