package com.fenteza.sysmon.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.fenteza.sysmon.MainActivity;
import com.fenteza.sysmon.R;
import com.fenteza.sysmon.SysMonBroadcastReceiver;
import com.fenteza.sysmon.model.CpuStats;
import com.fenteza.sysmon.model.HistoryGauge;
import com.fenteza.sysmon.model.ProcessInfo;
import com.fenteza.sysmon.services.SystemStatisticsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Класс-посредник для всех основных функций системного монитора
 */
public class SysMonController implements NumberFormats{

	
	/**
	 * Задать режим уведомления
	 * @param ctx
	 * @param notificationMode
	 */
	public static void setNotificationMode(Context ctx, int notificationMode) {

		// При любом изменении параметров отображения статистики убираем паузу.
		SystemInfo.refreshPaused = false; 
		
		// Modes 2 to 4 only remove notifications here. The CPU and RAM notifications themselves
		// are posted by updateNotification.
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		
		// cancelAll removes every notification of this app, including the CPU and RAM ones.
		if (notificationMode == 0)
			notificationManager.cancelAll();
		
		
		if (notificationMode == 1) {

			// НАСТРАИВАЕМ УВЕДОМЛЕНИЕ В СТАТУС БАРЕ
			long when = System.currentTimeMillis();
			CharSequence contentTitle = ctx.getString(R.string.app_name);
			CharSequence contentText = ctx.getString(R.string.notification_program_str);

			Intent notificationIntent = new Intent().setClass(ctx, MainActivity.class); 
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// With request code 0 and no flags, repeated calls with an equal intent get back the
			// same PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

			Notification notification = new Notification(R.drawable.icon, null, when);
			// The user cannot swipe this notification away. It stays until it is cancelled by ID
			// or by cancelAll.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);

			
			// скрываем другие сообщения
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_SECOND);
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_THIRD);
			
			notificationManager.notify(SystemInfo.NOTIFICATION_ID_FIRST, notification);

		}

		if (notificationMode == 2) {
			// УДАЛЯЕМ НАСТРОЕННОЕ УВЕДОМЛЕНИЕ В СТАТУС БАРЕ
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_FIRST);
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_THIRD);
		}

		if (notificationMode == 3) {
			// УДАЛЯЕМ НАСТРОЕННОЕ УВЕДОМЛЕНИЕ В СТАТУС БАРЕ
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_FIRST);
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_SECOND);
		}
		
		// Mode 4 keeps the CPU (SECOND) notification and removes the RAM (THIRD) one.
		// updateNotification switches between them depending on refreshPaused.
		if (notificationMode == 4) {
			// УДАЛЯЕМ НАСТРОЕННОЕ УВЕДОМЛЕНИЕ В СТАТУС БАРЕ
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_FIRST);
			notificationManager.cancel(SystemInfo.NOTIFICATION_ID_THIRD);
		}

	}

	
	
	
	
	/**
	 * Метод проверяет, жив ли наш сервис. Если не жив - запускает его.
	 * 
	 * @param ctx абстрактный контекст приложения
	 */
	public static void ensureStatisticsServiceRunning(Context ctx){
		// The service is started only when isRunning reports false, so a running instance is not
		// sent an extra start intent from here.
		if (SystemStatisticsService.isRunning() == false){
			// ЗАПУСКАЕМ СЕРВИС:
			Intent intent = new Intent();
			intent.setClass(ctx, SystemStatisticsService.class);
			ctx.startService(intent);
		}			
	}	
	
	
	
	
	/**
	 * Остановить сервис статистики.
	 * 
	 * @param ctx абстрактный контекст приложения
	 */
	public static void stopStatisticsService(Context ctx){
		Intent intent = new Intent();
		intent.setClass(ctx, SystemStatisticsService.class);
		ctx.stopService(intent);
	}
	
	
	/**
	 * Метод создает Intent и заполняет его необходимыми для работы с сервисом данными
	 * 
	 * @param msg Message с данными
	 * @param ctx абстракный контекст приложения
	 * @return Интент сформированный на основании сообщения
	 */
	public static  Intent createServiceIntent(Message msg, Context ctx){
		Intent intent = new Intent();
		intent.setClass(ctx, SystemStatisticsService.class);
		
		// The intent always targets the service. Extras are added only when both msg and its data
		// Bundle are non-null, otherwise a plain start intent is sent. The keys mirror those
		// written by clearTasksAndBuildMessage, and missing "task_del" reads as 0.
		if (msg != null){
			Bundle b = msg.getData();
			
			if (b != null){
				intent.putExtra("Message", msg.what);
				intent.putExtra("task_del", b.getInt("task_del"));
				intent.putExtra("MemFree", b.getDouble("MemFree", 0));
				intent.putExtra("next_run", b.getString("next_run"));
			}	
		}
			
		return intent;
	}
	
	
	
	/**
	 * Перезапустить пакет приложения.
	 * 
	 * @param ctx абстрактный контекст приложения
	 */
	public static void restartOwnPackage(Context ctx){
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.restartPackage(ctx.getPackageName());
	}
	
	
	
	/**
	 * Отправить сообщение сервису
	 * @param ctx
	 * @param msg Message
	 * @param taskKilled кол-во закрытых приложений
	 * @param serviceRunning Запущен ли сервис?
	 */
	public static void sendMessageToService(Context ctx, Message msg, int taskKilled, boolean serviceRunning){

			// When serviceRunning is false, the message is dropped. Exceptions from startService
			// are printed and not rethrown.
			if (serviceRunning == true){
	            try {
	    			 ctx.startService(createServiceIntent(msg, ctx));
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}		
	}
	

	
	/**
	 * Обновить статус бар.
	 * 
	 * @param cpu - Состояние процессора
	 * @param mem - Состояние памяти
	 * @param ctx - Абстрактный контекст приложения
	 * @param notificationMode - Режим работы этой фигни
	 * @param EntryPointClass - Точка входа в систему. Куда будем вываливаться при клике на кружок.
	 */
	public static void updateNotification(CpuStats cpu, HistoryGauge mem, Context ctx, int notificationMode, Class<?> EntryPointClass){
		
			NotificationManager notificationManager = 
				(NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE); 

			
			// СОЗДАЕМ УВЕДОМЛЕНИЕ В СТАТУС БАРЕ, ИЛИ ОБНОВЛЯЕМ
			long when = System.currentTimeMillis(); 
			Intent notificationIntent = new Intent().setClass(ctx, EntryPointClass);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);  
			float curUsage = 0;
			String statusBarText = null;
			
			// A mode below 1 clears everything. In mode 4 only one of the two blocks below runs in
			// a call, chosen by refreshPaused.
			if (notificationMode < 1)
				notificationManager.cancelAll();
			
			
			// ПОКАЗЫВАЕМ СТАТИСТИКУ ПРОЦЕССОРА
			if ((notificationMode == 2) || ((notificationMode == 4) && (SystemInfo.refreshPaused==true))){
				// usage is a fraction scaled to percent and capped at 99. For example, 0.456 gives
				// 45.6, so progr is 45.
				curUsage = cpu.usage*100;
				if (curUsage >= 100)
					curUsage = 99;
					
				int progr = (int)curUsage;
								
				RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.cpu_notifications_layout);
				Notification nfc = 
					new Notification(R.drawable.cpu_notify_progress_background1, statusBarText, when);
				nfc.iconLevel = 0;
				nfc.contentIntent = contentIntent;  
				nfc.contentView = contentView;  
                    
				// The notification is posted first with zero progress, then the same object is
				// updated with the real values and posted again under the same ID.
				nfc.contentView.setProgressBar(R.id.notifications_progress, 100, 0, false);
				nfc.contentView.setTextViewText(R.id.notifications_progress_text, (ONE_DECIMAL_FORMAT.format(progr)+"%") );  
				nfc.contentView.setTextViewText(R.id.notifications_text_title, ctx.getString(R.string.app_name));
				String cpuInfo = ctx.getString(R.string.notification_cpu_usage_str)+": "+0+"%";
				nfc.contentView.setTextViewText(R.id.notifications_text_info, cpuInfo );
				
				notificationManager.cancel(SystemInfo.NOTIFICATION_ID_THIRD);
				notificationManager.notify(SystemInfo.NOTIFICATION_ID_SECOND, nfc);
				contentView = new RemoteViews(ctx.getPackageName(), R.layout.cpu_notifications_layout);
				
				
				// The level is the percent times 100. With the cap at 99, it is at most 9900,
				// inside the 0 to 10000 range of drawable levels.
				nfc.iconLevel = (int)(100.0*curUsage);
				nfc.contentView.setProgressBar(R.id.notifications_progress, 100, progr, false);
				nfc.contentView.setTextViewText(R.id.notifications_progress_text, (ONE_DECIMAL_FORMAT.format(progr)+"%") );  
				cpuInfo = ctx.getString(R.string.notification_cpu_usage_str)+": "+ONE_DECIMAL_FORMAT.format(curUsage)+"%";
				nfc.contentView.setTextViewText(R.id.notifications_text_info, cpuInfo );
				notificationManager.notify(SystemInfo.NOTIFICATION_ID_SECOND, nfc);  
			}
			
			
			// ПОКАЗЫВАЕМ СТАТИСТИКУ ОПЕРАТИВКИ
			if ((notificationMode == 3) || ((notificationMode == 4) && (SystemInfo.refreshPaused==false))){
				// kB to MB. For example, 2097152 kB gives 2048.0 MB.
				float totalMemMb = MemInfo.getTotalMemoryKb()/1024.0f;
				// For example, freePercent 37.5 gives progress 37 and iconLevel 3750, and
				// availableKb 512000 shows as 500.0 MB.
				int progr = (int)mem.freePercent;
								
				RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.mem_notifications_layout);
				Notification nfc = 
					new Notification(R.drawable.mem_notify_progress_background1, statusBarText, when);
				nfc.iconLevel = (int)(100.0*mem.freePercent);
				nfc.contentIntent = contentIntent;  
				nfc.contentView = contentView;  
                    
				nfc.contentView.setProgressBar(R.id.notifications_progress, 100, progr, false);
				nfc.contentView.setTextViewText(R.id.notifications_progress_text, (ONE_DECIMAL_FORMAT.format(progr)+"%") );  
				nfc.contentView.setTextViewText(R.id.notifications_text_title, ctx.getString(R.string.app_name));
				String memTotalStr= ctx.getString(R.string.notification_mem_total_str)+": "+ONE_DECIMAL_FORMAT.format(totalMemMb)+ctx.getString(R.string.megabytes_str);
				String memFreeStr = ctx.getString(R.string.notification_mem_free_str)+": "+ONE_DECIMAL_FORMAT.format(mem.availableKb/1024.0d)+ctx.getString(R.string.megabytes_str)+" ("+ONE_DECIMAL_FORMAT.format(mem.freePercent)+"%)";
				nfc.contentView.setTextViewText(R.id.notifications_text_info1, memTotalStr );
				nfc.contentView.setTextViewText(R.id.notifications_text_info2, memFreeStr );
				
				// Only one of the CPU and RAM notifications is shown at a time, so showing RAM
				// removes the CPU one.
				notificationManager.cancel(SystemInfo.NOTIFICATION_ID_SECOND);
				notificationManager.notify(SystemInfo.NOTIFICATION_ID_THIRD, nfc);
			}	
			
		}
	
	
	
	
	 /**
	 * Посылаем broadcast сообщение, которое будет отправлено SysMonBroadcastReceiver, который заставит нас очистить RAM.
	 * Будет использоваться служба alarm manager для того что бы автоматически чистить RAM по расписанию
	 * 
	 * @param ctx абстрактный контекст приложения
	 * @param nextCloseTime Время в msec когда надо чистить память
	 * @param CloseTimePeriod Через какое время надо чистить память
	 * @param isEnable ВКЛ/ВЫКЛ
	 * @return Время следующей очистки в msec, 0 если автозакрытие выключено
	 */
	public static long scheduleAutoClose(Context ctx, long nextCloseTime, long CloseTimePeriod, boolean isEnable){
		
		AlarmManager closeAlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long nxt = 0;
		
		Intent intent = new Intent(ctx, SysMonBroadcastReceiver.class);
		intent.setAction(SystemInfo.ACTION_CLEAR_MEMORY);
		intent.putExtra(SystemInfo.EXTRA_CLEAR_MEMORY_TYPE, SystemInfo.CLEAR_TYPE_SECOND);
		// cancel() matches alarms by action and component, not extras. Building the same intent in
		// both branches is what lets the previous alarm be cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
		if (isEnable == true){
			long now = System.currentTimeMillis();
			// A past or zero nextCloseTime is replaced by now + period seconds; for example, a
			// period of 1800 gives now + 1,800,000 ms. A future value is kept as is, and a zero
			// period fires immediately.
			long nextCls = nextCloseTime;
			if (nextCls <= now)
				nextCls = now + CloseTimePeriod * 1000;
			nxt = nextCls;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			Editor edit = prefs.edit();
			edit.putLong(Preferences.AUTOCLOSE_NEXT_TIME, nextCls ); 
			edit.commit();
			    
			closeAlarmManager.cancel(pendingIntent);
			// This is a one-shot RTC alarm: it does not wake the device and does not repeat, so
			// each run must call this again to schedule the next one.
			closeAlarmManager.set(AlarmManager.RTC, nextCls, pendingIntent);
		}			
		
		else {
			// Если выключаем - надо снести следующее время запуска закрывалки.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			Editor edit = prefs.edit();
			// 0 is the "not active" value that getAutoCloseNextTime documents.
			edit.putLong(Preferences.AUTOCLOSE_NEXT_TIME, 0 ); 
			edit.commit();
			
			closeAlarmManager.cancel(pendingIntent);
		}		
			
		
		return nxt;
	}
	
	
	/**
	 * Возвращает красивую дату-время
	 * @param time Дата время
	 * @return Красивая дата время
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long time){
		Date d = new Date(time); 
		// Only the 24-hour time of day in the default time zone is kept. A time of 0 still
		// formats, as the epoch's local time, not as an empty string.
		SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm");
		String curTime = dateFormater.format(d);
		
		return curTime;
	}
	
	
	/**
	 * Очистка RAM по ТЗ.
	 * 
	 * @param ctx - абстрактный контекст приложения
	 * @param serviceType - тип сообщения для сервиса
	 * @param isShowResult - Нужно ли сформировать сообщение с результатами очистки
	 * @return Сообщение для передачи сервису.
	 */
	public static Message clearTasksAndBuildMessage(Context ctx, int serviceType, boolean isShowResult){

		// ЛОКАЛЬНЫЕ ПЕРЕМЕННЫЕ
		boolean isCloseSystemTasks;
		int closeCnt = 0;
		List<ProcessInfo> taskList = new ArrayList<ProcessInfo>();
		int clearMemPolicy = 0;
		
		// ПОЛУЧАЕМ СПИСОК ЗАПУЩЕННЫХ СЕЙЧАС ПРИЛОЖЕНИЙ
		ProcessHelper.updateProcessList(ctx, taskList, false);

		// ЧИТАЕМ НАСТРОЙКИ
		clearMemPolicy = Preferences.getClearMemPolicy(ctx);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The default false applies only when the key is absent. resetDefaults stores true.
		isCloseSystemTasks = prefs.getBoolean(Preferences.IS_CLOSE_SYSTEM_TASKS, false);
		// If this returns null, equals(null) is false and no foreground package is excluded.
		String runningApp_PackageName = ProcessHelper.getForegroundPackage(ctx);


		// НАЧИНАЕМ ПРОЦЕСС ОЧИСТКИ ПАМЯТИ.
		for (ProcessInfo proc : taskList) {
			// Пропускаем системные процессы, скрытые (если их закрытие не разрешено),
			// само приложение и приложение на переднем плане.

			if (proc.isSystem == false 
				&& (
				    (isCloseSystemTasks == true) 
				    || (isCloseSystemTasks == false && proc.isHidden == false))
				&& !proc.packageName.equals(ctx.getPackageName())
				&& !proc.packageName.equals(runningApp_PackageName)){

				// The policies are cumulative: 0 kills empty processes; 1 adds background; 2 adds
				// foreground; 3 kills all but visible. The policy is fixed for the loop, so each
				// process is counted at most once.
				if (clearMemPolicy == 0 && (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY)) {
					ProcessHelper.killProcess(ctx, proc.packageName);
					closeCnt++;
				}

				if (clearMemPolicy == 1 && (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY
					|| proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
					ProcessHelper.killProcess(ctx, proc.packageName);
					closeCnt++;
				}

				if (clearMemPolicy == 2 && (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY 
					|| proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
					|| proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
					ProcessHelper.killProcess(ctx, proc.packageName);
					closeCnt++;
				}

				if (clearMemPolicy == 3 && (proc.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
					ProcessHelper.killProcess(ctx, proc.packageName);
					closeCnt++;
				}
			}				
		} // for

		
		
		// ОЧИЩАЕМ СПИСОК ПРОЦЕССОВ
		
		taskList.clear();

		
		// ЕСЛИ НУЖНО ПОКАЗАТЬ РЕЗУЛЬТАТ - ФОРМИРУЕМ СООБЩЕНИЕ ДЛЯ СЕРВИСА
		
		Message msg = null;

		
		// When isShowResult is false, this returns null, and createServiceIntent then builds an
		// intent without extras.
		if (isShowResult == true){
			double memFree = MemInfo.getAvailableMemory(ctx);
			msg = new Message();
			msg.what = serviceType;
			Bundle b = new Bundle();
			b.putInt("type", serviceType);
			b.putInt("task_del", closeCnt);
			b.putDouble("MemFree", memFree);	

			// Добавляем время следующего автозакрытия
			if (serviceType == SystemInfo.CLEAR_TYPE_SECOND){
				// Reads the time stored by scheduleAutoClose. It is 0 when auto-close is off.
				long closeTime = Preferences.getAutoCloseNextTime(ctx);
				String nextRun = formatTime(closeTime);

				b.putString("next_run", nextRun);
			}

			msg.setData(b);
		}		
	
		
		
		return msg;
	}

}
