package com.fenteza.sysmon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * Предметный класс, инкапсулирует в себе все настройки приложения
 */
public class Preferences {
	
	
	/**
	 * Stored key names are what persist on the device; changing any string value in this class
	 * orphans the value already saved under the old name.
	 */
	public static final String IS_FIRST_RUN_KEY = "IsProgramFirstRun";
	
	
	public static final String AUTOSTART_ENABLE = "autostart_enable";
	
	
	public static final String NOTIFICATIONS_MODE_PROGRAM = "program_notifications_enable"; 
	public static final String NOTIFICATIONS_MODE_CPU = "cpu_notifications_enable"; 
	public static final String NOTIFICATIONS_MODE_RAM = "mem_notifications_enable"; 
	
	
	public static final String RATE_COUNT = "rate_count"; 
	public static final String RATE_ENABLE = "rate_enabled";
	/** The launch after the first run that turns rate prompts on. */
	public static final long RATE_LAUNCHES = 5;
	
	
	public static final String AUTOCLOSE_ENABLE = "autokill_enable";
	public static final String AUTOCLOSE_NEXT_TIME = "AutoCloseNextTime";
	public static final String AUTOCLOSE_PERIOD = "autokill_period";
	public static final String CLEAR_MEMORY_POLICY = "clear_mem_policy";

	
	public static final String SCREEN_OFF_CLEAR = "screen_off_clear_enable";
	public static final String IS_SHOW_CLEARING_RESULT = "show_clearing_results_enable";
	public static final String IS_CLOSE_SYSTEM_TASKS = "close_system_tasks_enable";
	
	
	public static final String TASKS_AUTOREFRESH_ENABLE = "autorefresh_tasks_enable"; 
	public static final String TASKS_AUTOREFRESH_PERIOD = "autorefresh_tasks_period";  
	public static final String TASKS_SHOW_ADDITION_INFO = "show_info_tasks_enable"; 
	
	public static final String PACKAGES_AUTOREFRESH_ENABLE = "autorefresh_packages_enable"; 
	public static final String PACKAGES_AUTOREFRESH_PERIOD = "autorefresh_packages_period"; 
	
	
	public static final String SYSINFO_AUTOREFRESH_ENABLE = "autorefresh_sysinfo_enable"; 
	public static final String SYSINFO_AUTOREFRESH_PERIOD = "autorefresh_sysinfo_period"; 
	
	public static final String WIDGETS_AUTOREFRESH_PERIOD = "widgets_autorefresh_period"; 
	public static final String WIDGETS_HISTORY_POINTS = "widgets_history";
	public static final String WIDGETS_FONT_SIZE = "widgets_font";
	
	
	public static final String WIDGETS_CLICK_ACTION = "sysmon_widget_click_action";
	 
	
	
	/**
	 * Метод возвращает флаг первого запуска программы
	 * @return флаг первого запуска (true если программа запускается первый раз)
	 */
	public static boolean isFirstRun(Context ctx){		
		// A fresh install has no value under this key, so the default true reports a first run.
		// resetDefaults writes false, so this reads false from then on.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	return prefs.getBoolean(IS_FIRST_RUN_KEY, true);
	}

	
	/**
	 * Вернуть режим работы уведомлений. 
	 * @return	0 - без уведомлений, 1 - статус бар, 2 - статус бар + ЦП, 3 - статус бар + ОЗУ, 4 - статус ба + ЦП + ОЗУ.
	 */
	public static int getNotificationMode(final Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return getNotificationMode(prefs);
	}
		
	
	/**
	 * Вернуть режим работы уведомлений.
	 * @param prefs настройки приложения
	 * @return 0 - без уведомлений, 1 - статус бар, 2 - статус бар + ЦП, 3 - статус бар + ОЗУ, 4 - статус ба + ЦП + ОЗУ.
	 */
	public static int getNotificationMode(SharedPreferences prefs){
		
		boolean isStatusBar = prefs.getBoolean(NOTIFICATIONS_MODE_PROGRAM, false);
		boolean isCPU = prefs.getBoolean(NOTIFICATIONS_MODE_CPU, false);
		boolean isMEM = prefs.getBoolean(NOTIFICATIONS_MODE_RAM, false);
		// The mode is 0 whenever the program flag is off, whatever the CPU and RAM flags say. For
		// example, program=false, CPU=true, RAM=true gives 0. With the flag on, exactly one of the
		// four branches below matches.
		int newNotificationMode = 0;
		
		// Определяемся с режимом работы уведомлений
		if (isStatusBar){
			if (isStatusBar && !isCPU && !isMEM)
				newNotificationMode = 1;
			
			if (isStatusBar && isCPU && !isMEM)
				newNotificationMode = 2;
			
			if (isStatusBar && !isCPU && isMEM)
				newNotificationMode = 3;
			
			if (isStatusBar && isCPU && isMEM)
				newNotificationMode = 4;	
		}	
		
		return newNotificationMode;
	}	
	
	
	/**
	 * Проверка включен ли автоуничтожитель.
	 * @param ctx абстрактный контекст приложения
	 * @return true если включен
	 */
	public static boolean isAutoKillEnabled(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return isAutoKillEnabled(prefs);
	}
		
	
	/**
	 * Проверка включен ли автоуничтожитель.
	 * @param prefs настройки приложения
	 * @return true если включен
	 */
	public static boolean isAutoKillEnabled(SharedPreferences prefs){	
		return  prefs.getBoolean(AUTOCLOSE_ENABLE, false);
	}
	
	
	/**
	 * Указать статус автоуничтожетеля. Вкл./выкл?
	 * @param isEnable вкл/выкл
	 * @param ctx абстрактный контекст приложения 
	 */
	public static void setAutoKillEnabled(Context ctx, boolean isEnable){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		setAutoKillEnabled(prefs, isEnable);
	}
	
	
	/**
	 * Указать статус автоуничтожетеля. Вкл./выкл?
	 * @param isEnable вкл/выкл
	 * @param prefs настройки приложения
	 */
	public static void setAutoKillEnabled(SharedPreferences prefs, boolean isEnable){	
		// commit writes synchronously and its boolean result is not checked.
		Editor editor = prefs.edit(); 
		editor.putBoolean(AUTOCLOSE_ENABLE, isEnable);
		editor.commit(); 		
	}		

	
	/**
	 * Получить дату и время следующего автозакрытия приложений 
	 * @return дата и время следущего автозакрытия приложений в ms. Если автодемон не активен возвращается 0.
	 * 
	 */
	public static long getAutoCloseNextTime(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return getAutoCloseNextTime(prefs);	
	}	
	
	
	/**
	 * Получить дату и время следующего автозакрытия приложений 
	 * @param prefs настройки приложения
	 * @return дата и время следущего автозакрытия приложений в ms. Если автодемон не активен возвращается 0.
	 */
	public static long getAutoCloseNextTime(SharedPreferences prefs){
		// 0 is also the value scheduleAutoClose stores when auto-close is switched off.
		return prefs.getLong(AUTOCLOSE_NEXT_TIME, 0);	
	}	
	
	

	/**
	 * Получить уровень автозакрытия приложений 
	 * @param ctx абстрактный контекст приложения
	 * @return уровень автозакрытия приложений. (0 - Low, 1 - Middle, 2 - High, 3 - Hard)
	 */
	static int getClearMemPolicy(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return getClearMemPolicy(prefs);	
	}
	
	
	/**
	 * Получить уровень автозакрытия приложений 
	 * @param prefs настройки приложения
	 * @return уровень автозакрытия приложений. (0 - Low, 1 - Middle, 2 - High, 3 - Hard)
	 */
	static int getClearMemPolicy(SharedPreferences prefs){
		
		// The default "low" applies only when the key is absent. resetDefaults stores "medium", so
		// after a reset this returns 1.
		String key = prefs.getString(Preferences.CLEAR_MEMORY_POLICY, "low");
		int newClearPolicy = 0;
		
		// An unrecognised string is not rejected. It falls through every branch and maps to 0, the
		// same as "low".
		if (key.equals("low"))
			newClearPolicy = 0;
		
		if (key.equals("medium"))
			newClearPolicy = 1;
		
		if (key.equals("high"))
			newClearPolicy = 2;
		
		if (key.equals("hard"))
			newClearPolicy = 3;
		
		return newClearPolicy;
	}	

	

	/**
	 * Получить период работы автоуничтожителя приложений в сек. Автоуничтожитель оживает через промежутки равные получаемому здесь значению. 1800 = 30 минут.
	 * @param ctx абстрактный контекст приложения
	 * @return  период работы автоуничтожителя приложений в сек.
	 */
	public static long getAutoKillPeriodSeconds(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return getAutoKillPeriodSeconds(prefs);	
	}
	
	
	/**
	 * Получить период работы автоуничтожителя приложений в сек. Автоуничтожитель оживает через промежутки равные получаемому здесь значению. 1800 = 30 минут.
	 * @param prefs настройки приложения
	 * @return  период работы автоуничтожителя приложений в сек.
	 */
	public static long getAutoKillPeriodSeconds(SharedPreferences prefs){
		
		long period = 0;
		// An unrecognised value leaves the period at 0, so callers must accept a zero period. For
		// example, "2h" gives 7200 seconds.
		String key = prefs.getString(Preferences.AUTOCLOSE_PERIOD, "30m");	
		
		// Определяемся с периодом работы автоуничтожителя
		if (key.equals("30m"))
			period = 1800;    
		
		if (key.equals("1h"))
			period = 3600;
		
		if (key.equals("2h"))
			period = 7200;
		
		if (key.equals("3h"))
			period = 10800;
		
		if (key.equals("4h"))
			period = 14400;
		
		return period;
	}	
	

	/**
	 * Нужно ли освобождать память при выключении экрана?
	 * 
	 * @param ctx абстрактный контекст приложения
	 * @return Флаг
	 */
	public static boolean isScreenOffClearEnabled(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return isScreenOffClearEnabled(prefs);
	}	
	
	
	/**
	 * Нужно ли освобождать память при выключении экрана?
	 * @param prefs настройки приложения 
	 * @return Флаг
	 */
	public static boolean isScreenOffClearEnabled(SharedPreferences prefs){
		return prefs.getBoolean(SCREEN_OFF_CLEAR, false);
	}	
	
	
	/**
	 * Получить количество точек (минут) для отрисовки графиков на экране виджета
	 * @param prefs настройки приложения
	 * @return Количество точек
	 */
	public static int getWidgetsHistory(SharedPreferences prefs){
		
		// 30 is both the default and the fallback when the stored value is zero, negative or not
		// an int.
		int history = 30;
		
		// ОБРАБОТКА УДАЛЕНИЯ НАСТРОЕЧНОГО ПАРАМЕТРА
		if (!prefs.contains(Preferences.WIDGETS_HISTORY_POINTS)){
			Editor edit = prefs.edit();
			edit.putInt(Preferences.WIDGETS_HISTORY_POINTS, 30 );
			edit.commit(); 
		}		
		
		
		// Защита от значения неверного типа.
		try {					
			history = prefs.getInt(Preferences.WIDGETS_HISTORY_POINTS, 30 );
			if (history <= 0)
				history = 30;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return history;
	}
	
	
	/**
	 * Получить размер шрифта виджета
	 * @param prefs настройки приложения
	 * @return Размер шрифта
	 */
	public static int getWidgetsFont(SharedPreferences prefs){
		
		// The fallback here is 0, not 5. A stored value of the wrong type or a non-positive value
		// both return 0, while only a missing key gets 5.
		int font = 0;
		
		// ОБРАБОТКА УДАЛЕНИЯ НАСТРОЕЧНОГО ПАРАМЕТРА
		if (!prefs.contains(Preferences.WIDGETS_FONT_SIZE)){
			Editor edit = prefs.edit();
			edit.putInt(Preferences.WIDGETS_FONT_SIZE, 5 );
			edit.commit(); 
		}		
		
		
		// Защита от значения неверного типа.
		try {					
			font = prefs.getInt(Preferences.WIDGETS_FONT_SIZE, 5);
			if (font <= 0)
				font = 0;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return font;		
		
	}
	
	
	
	
	
	/**
	 * Получить период автообновления виджетов
	 * @param prefs настройки приложения
	 * @return период автообновления виджетов в сек. 0 - автообновление не задано.
	 */
	public static long getWidgetsAutoRefreshSeconds(SharedPreferences prefs){	
		long period = 0;
		// The default "10s" gives 10. Any value outside the list gives 0, which per the contract
		// means no auto-refresh.
		String key = prefs.getString(Preferences.WIDGETS_AUTOREFRESH_PERIOD, "10s");	
		
		if (key.equals("1s"))
			period = 1;    
		
		if (key.equals("5s"))
			period = 5;
		
		if (key.equals("10s"))
			period = 10;
		
		if (key.equals("30s"))
			period = 30;
		
		if (key.equals("1m"))
			period = 60;
		
		if (key.equals("5m"))
			period = 5 * 60;
		
		return period;
	}
	
	
	/**
	 * МЕТОД ИНИЦИАЛИЗИРУЕТ ВСЕ ПАРАМЕТРЫ ПРИЛОЖЕНИЯ в дефолтное состояние
	 * @param ctx абстрактный контекст приложения
	 */
	public static void resetDefaults(Context ctx){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		// All values go through one editor and one commit, so they are written together.
		Editor editor = prefs.edit(); 
		
		editor.putBoolean(IS_FIRST_RUN_KEY, false);
		editor.putBoolean(Preferences.AUTOSTART_ENABLE, true);
		// RATE_COUNT is stored as a long, so readers must use getLong on it.
		editor.putLong(Preferences.RATE_COUNT, 0);
		editor.putBoolean(Preferences.RATE_ENABLE, false);
		editor.putBoolean(Preferences.NOTIFICATIONS_MODE_PROGRAM, true);
		editor.putBoolean(Preferences.NOTIFICATIONS_MODE_CPU, false);
		editor.putBoolean(Preferences.NOTIFICATIONS_MODE_RAM, false);
		editor.putBoolean(Preferences.AUTOCLOSE_ENABLE, false);
		editor.putString(Preferences.AUTOCLOSE_PERIOD, "30m");
		editor.putString(Preferences.CLEAR_MEMORY_POLICY, "medium");
		editor.putBoolean(Preferences.SCREEN_OFF_CLEAR, false);
		editor.putBoolean(Preferences.IS_SHOW_CLEARING_RESULT, true);
		editor.putBoolean(Preferences.IS_CLOSE_SYSTEM_TASKS, true);
		editor.putBoolean(Preferences.TASKS_AUTOREFRESH_ENABLE, true); 
		editor.putBoolean(Preferences.TASKS_SHOW_ADDITION_INFO, true); 
		editor.putString(Preferences.TASKS_AUTOREFRESH_PERIOD, "10s");
		editor.putBoolean(Preferences.PACKAGES_AUTOREFRESH_ENABLE, true); 
		editor.putString(Preferences.PACKAGES_AUTOREFRESH_PERIOD, "1m");
		editor.putBoolean(Preferences.SYSINFO_AUTOREFRESH_ENABLE, true);
		editor.putString(Preferences.SYSINFO_AUTOREFRESH_PERIOD, "1m");
		// Written with putInt to match the getInt read in getWidgetsHistory. A different type here
		// would make that read fall back to 30.
		editor.putInt(Preferences.WIDGETS_HISTORY_POINTS, 30);
		editor.putString(Preferences.WIDGETS_AUTOREFRESH_PERIOD, "10s");
		editor.putString(Preferences.WIDGETS_CLICK_ACTION, "CLEAR_MEMORY");
		
		editor.commit(); 		
		
	}

	
	/**
	 * Метод возвращает режим отображения результатов очистки RAM на экране.
	 * 
	 * @param ctx абстрактный контекст приложения
	 * @return Флаг
	 */
	public static boolean isShowClearingResults(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return isShowClearingResults(prefs);
	}
	
		
	/**
	 * Метод возвращает режим отображения результатов очистки RAM на экране.
	 * 
	 * @param prefs настройки приложения
	 * @return Флаг
	 */
	public static boolean isShowClearingResults(SharedPreferences prefs){
		// Same pattern as getWidgetsHistory: a missing key is restored to true, and a value of the
		// wrong type yields true.
		boolean result = true;

		// ОБРАБОТКА УДАЛЕНИЯ НАСТРОЕЧНОГО ПАРАМЕТРА
	if (!prefs.contains(Preferences.IS_SHOW_CLEARING_RESULT)){
		Editor edit = prefs.edit();
		edit.putBoolean(Preferences.IS_SHOW_CLEARING_RESULT, true );
		edit.commit(); 
	}		
	
	
	// Защита от значения неверного типа.
	try {					
		result = prefs.getBoolean(Preferences.IS_SHOW_CLEARING_RESULT, true);
	} catch (ClassCastException e) {
		e.printStackTrace();
	}
	
	    return result;
	}

	
	
	/**
	 * Установить флаг разрешения оценки приложения.
	 * @param isRateEnabled вкл/выкл
	 * @param ctx абстрактный контекст приложения
	 */
	public static void setRateEnabled(boolean isRateEnabled, Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Editor editor = prefs.edit(); 
		editor.putBoolean(Preferences.RATE_ENABLE, isRateEnabled);
		editor.commit(); 		
	}

	
	/**
	 * Counts a launch after the first run; the launch that reaches RATE_LAUNCHES turns rate prompts on.
	 * @param ctx абстрактный контекст приложения
	 * @return true if the rate screen should open
	 */
	public static boolean countLaunchForRate(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		long count = prefs.getLong(Preferences.RATE_COUNT, 0) + 1;
		Editor editor = prefs.edit(); 
		editor.putLong(Preferences.RATE_COUNT, count);
		if (count == RATE_LAUNCHES)
			editor.putBoolean(Preferences.RATE_ENABLE, true);
		editor.commit(); 		
		return prefs.getBoolean(Preferences.RATE_ENABLE, false);
	}

}
