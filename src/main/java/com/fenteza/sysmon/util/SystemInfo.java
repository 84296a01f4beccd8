/*
 * Collects device facts (storage, display, telephony, OS build, networks, Wi-Fi, sensors, battery)
 * from Android system services and turns them into InfoItem rows whose tag is a section header,
 * caption is a label and text is the value. Each add*Info method fills a caller-supplied list in
 * place: some clear it and append, while others overwrite fixed positions in a list that is
 * pre-sized on first use. Small *Name helpers map platform integer codes to display strings. The
 * class also holds shared intent action and extra keys, a volatile pause flag, and checks for
 * whether any of the app's home-screen widgets or a notification mode is active.
 */
package com.fenteza.sysmon.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.InfoItem;
import com.fenteza.sysmon.widget.BatteryMonitorWidgetProvider;
import com.fenteza.sysmon.widget.CpuMonitorWidgetProvider;
import com.fenteza.sysmon.widget.MemoryMonitorWidgetProvider;
import com.fenteza.sysmon.widget.SysMonitorWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing NumberFormats gives every method here unqualified access to
 * GROUPED_TWO_DECIMAL_FORMAT, which the storage and battery rows use to format their numbers.
 */
public class SystemInfo implements NumberFormats { 
    
    /**
     * Asks AppWidgetManager for the placed instance ids of the four widget providers in this
     * package and returns true as soon as any provider has at least one. An empty id array means
     * that provider has no widget on the home screen.
     */
    static boolean hasAnyWidget(Context context) {
        
        boolean hasWidgets = false;
        // Each ComponentName pairs this app's package with a provider class, so only this app's
        // own widgets are counted.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentSysMonName = new ComponentName(context.getPackageName(), SysMonitorWidgetProvider.class.getName());
        ComponentName componentCpuName = new ComponentName(context.getPackageName(), CpuMonitorWidgetProvider.class.getName());
        ComponentName componentMemoryName = new ComponentName(context.getPackageName(), MemoryMonitorWidgetProvider.class.getName());
        ComponentName componentBatteryName = new ComponentName(context.getPackageName(), BatteryMonitorWidgetProvider.class.getName());
        int[] sysMonWidgetIds = widgetManager.getAppWidgetIds(componentSysMonName);
        int[] cpuWidgetIds = widgetManager.getAppWidgetIds(componentCpuName);
        int memoryWidgetIds[] = widgetManager.getAppWidgetIds(componentMemoryName);
        int batteryWidgetIds[] = widgetManager.getAppWidgetIds(componentBatteryName);
        
        boolean hasSysMonitorWidget = sysMonWidgetIds.length > 0;
        boolean hasCpuMonitorWidget = cpuWidgetIds.length > 0;
        boolean hasMemoryMonitorWidget = memoryWidgetIds.length > 0;
        boolean hasBatteryMonitorWidget = batteryWidgetIds.length > 0;
        if (hasSysMonitorWidget || hasCpuMonitorWidget || hasMemoryMonitorWidget || hasBatteryMonitorWidget) {
            
            hasWidgets = true;
        }

        return hasWidgets;
    }

    /**
     * Treats the app as "in use" in the background when a widget is placed or when the stored
     * notification mode is greater than 1. Modes 0 and 1 alone do not count.
     */
    public static boolean isWidgetInUse(Context context) {
        
        boolean useWidget = false;
        int notificationMode = Preferences.getNotificationMode(context);
        if (hasAnyWidget(context) || (notificationMode > 1)) {
            
            useWidget = true;
        }
        
        return useWidget;
    }
    
    //***********************************************************************************
    // **** PUBLIC CONSTANTS
    //***********************************************************************************

    public static String ACTION_PACKAGE_REMOVED = "com.fenteza.sysmon.PACKAGE_REMOVED";
    /**
     * Intent action and extra keys shared by senders and receivers; both sides must use these
     * exact strings or the intents will not match.
     */
    public static String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    public static String ACTION_CLEAR_MEMORY = "com.fenteza.sysmon.CLEAR_MEMORY";
    public static String ACTION_AUTOCLOSE_REFRESH_UI = "com.fenteza.sysmon.AUTOCLOSE_REFRESH_UI";
    public static String ACTION_SERVICE_REFRESH_STATISTICS = "com.fenteza.sysmon.SERVICE_REFRESH_STATISTICS";
    public static String ACTION_SERVICE_SET_STATISTICS = "com.fenteza.sysmon.SERVICE_SET_STATISTICS";
    public static String ACTION_SERVICE_SHOW_MESSAGE = "com.fenteza.sysmon.SERVICE_SHOW_MESSAGE";
    public static String EXTRA_TYPE_OF_WIDGET = "com.fenteza.sysmon.TYPE_OF_WIDGET";
    public static String EXTRA_WIDGET_ID = "com.fenteza.sysmon.WIDGET_ID";
    public static String EXTRA_WIDGET_IDS = "com.fenteza.sysmon.WIDGET_IDS";
    public static String EXTRA_CLEAR_MEMORY_TYPE = "com.fenteza.sysmon.CLEAR_MEMORY_TYPE";
    
    /**
     * Values carried in EXTRA_CLEAR_MEMORY_TYPE to tell the receiver which clear variant was
     * requested.
     */
    public static int CLEAR_TYPE_FIRST = 1;
    public static int CLEAR_TYPE_SECOND = 2;
    public static int CLEAR_TYPE_THIRD = 3;
 
    static int NOTIFICATION_ID_FIRST = 9587438;
    static int NOTIFICATION_ID_SECOND = 9587439;
    static int NOTIFICATION_ID_THIRD = 9587440;
    /**
     * Volatile so that a change made on one thread, such as the UI thread, is seen promptly by
     * another thread that polls it.
     */
    public volatile static boolean refreshPaused = false;

    public static String MARKET_URL_PREFIX = "market://details?id=";
  
    /**
     * Opens the store listing for the given package through an ACTION_VIEW intent. Any failure,
     * such as no app handling the market: scheme, is printed and then ignored, so callers get no
     * signal that nothing opened.
     */
    public static void openMarketPage(Context context, String marketpackage) {
        
        try {
            String url = MARKET_URL_PREFIX + marketpackage;
            Intent instanse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service or an
            // application context, and starting an activity from a non-activity context without it
            // throws.
            instanse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(instanse);
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * Converts density-independent pixels to physical pixels using the current display metrics;
     * for example, 16 dp on a screen with density 2.0 gives 32 px.
     */
    public static float dpToPixels(float dip, Context context) {
        
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
    
    /**
     * Writes four storage rows into slots 0 to 3: external capacity, external free, data capacity
     * and data free. Each row uses GB when the size is at least 1024 MB and MB otherwise, and the
     * free rows add a percentage. A non-empty list must already have at least four slots, because
     * rows are placed with set rather than add. The method always returns true.
     */
    public static boolean addStorageInfo(Context context, List<InfoItem> result) {
        
        boolean success = true;
        
        if (result == null) {
            
            result = new ArrayList<InfoItem>();
        }
        
        // An empty list is first padded with four blank items so that the set calls below have
        // positions to replace.
        int size = result.size(); 
        if (size <= 0) {
            
            size = 4; 
            for (int i = 0; i < size; i++) {
                
                result.add(new InfoItem());
            }
        }
        
        int index = 0;
        InfoItem item;
        String header = context.getString(R.string.sysinfo_storage_title);
        double memTotal = 0, memValue, memPercentValue, memRatio;
        
        // Capacity external storage
        item = new InfoItem();
        item.tag = header;
        item.caption = context.getString(R.string.systemtools_storage_external_storage_capacity_str);
        // Converts bytes to megabytes. For example, 32,000,000,000 bytes gives about 30517.58 MB,
        // which is at least 1024 and so is shown as about 29.80 GB.
        memTotal = getExternalTotalBytes() / 1024 / 1024;
        // One percent of the capacity in MB. Dividing a free size by this gives its percentage;
        // with a capacity of 30517.58 MB the ratio is 305.18, so 10000 MB free shows as about
        // 32.77%.
        memRatio = memTotal * 0.01;
        if (memTotal >= 1024) {
            
             item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memTotal / 1024)) + " " +
                context.getString(R.string.gigabytes_str);
        } else {
            
            item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memTotal)) + " " +
                context.getString(R.string.megabytes_str);
        }

        // set replaces the blank or stale item in place, so the row order stays fixed between
        // refreshes.
        result.set(index, item);
        index++;
        
        // Free space on external storage
        item = new InfoItem();
        item.tag = header;
        item.caption = context.getString(R.string.systemtools_storage_external_storage_freespace_str);
        memValue = getExternalFreeBytes() / 1024 / 1024;
        memPercentValue = 0;
        if (memTotal > 0) {

            // Guarded by the capacity so that a missing or zero-sized external volume leaves the
            // percentage at 0 instead of dividing by a zero ratio.
            memPercentValue = memValue / memRatio;
        }
        if (memValue >= 1024) {

            item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memValue / 1024)) + " " +
                context.getString(R.string.gigabytes_str) + " (" + GROUPED_TWO_DECIMAL_FORMAT.format(memPercentValue) + "%)";
        } else {
            
            item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memValue)) + " " +
                context.getString(R.string.megabytes_str) + " (" + GROUPED_TWO_DECIMAL_FORMAT.format(memPercentValue) + "%)";
        }
            
        result.set(index, item);
        index++;
            
        // Capacity data storage
        item = new InfoItem();
        item.tag = header;
        item.caption = context.getString(R.string.systemtools_storage_data_storage_capacity_str);
        // Recomputing memTotal and memRatio here switches the base from external to data storage.
        // The data free row below depends on this order, because it reuses memRatio.
        memTotal = getDataTotalBytes() / 1024 / 1024;
        memRatio = memTotal * 0.01;
        if (memTotal >= 1024) {
            
            item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memTotal / 1024)) + " " +
                context.getString(R.string.gigabytes_str);
        } else {
            
            item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memTotal)) + " " +
                context.getString(R.string.megabytes_str);
        } 
        result.set(index, item);
        index++;
      
        // Free space on data storage
        item = new InfoItem();
        item.tag = header;
        item.caption = context.getString(R.string.systemtools_storage_data_storage_freespace_str);
        // The percentage is taken against the data capacity ratio set two steps earlier, not the
        // external one.
        memValue = getDataFreeBytes() / 1024 / 1024;
        memPercentValue = 0;
        if (memValue > 0) {
            
            memPercentValue = memValue / memRatio;
        }
        if (memValue >= 1024) {
              
           item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memValue / 1024)) + " " +
               context.getString(R.string.gigabytes_str) + " (" + GROUPED_TWO_DECIMAL_FORMAT.format(memPercentValue) + "%)";
        } else {
              
           item.text = String.valueOf(GROUPED_TWO_DECIMAL_FORMAT.format(memValue)) + " " +
               context.getString(R.string.megabytes_str) + " (" + GROUPED_TWO_DECIMAL_FORMAT.format(memPercentValue) + "%)";
        }
        result.set(index, item);
        
        return success;
    }
    
    /**
     * Total bytes of the primary external storage volume, computed as block count times block
     * size. Any exception, including one from StatFs on an unusable path, yields 0. A float keeps
     * about seven significant digits, so large byte counts are approximate.
     */
    public static float getExternalTotalBytes() {
        
        float res = 0;
        try {

            // Only the path is used; StatFs reads the filesystem that contains it.
            String path = Environment.getExternalStorageDirectory().getPath();
            if (path != null) {
                StatFs stat = new StatFs(path);
                float blockSize;
                float totalBlocks;
                
                totalBlocks = stat.getBlockCount();
                blockSize = stat.getBlockSize();
                res = blockSize * totalBlocks;
            }
        } catch (Exception e) {}

        return res;
    }
    
    /**
     * Free bytes on external storage that are usable by ordinary apps. Any exception yields 0.
     */
    public static float getExternalFreeBytes() {
        
        float res = 0;
        try {

            String path = Environment.getExternalStorageDirectory().getPath();
            if (path != null) {
                StatFs stat = new StatFs(path);
                float blockSize;
                // Available blocks exclude blocks reserved for the system, so this can be lower
                // than the filesystem's raw free count.
                float freeBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
                res = freeBlocks * blockSize;
            }
        } catch (Exception e) {}

        return res;
    }
    
    /**
     * Total bytes of the filesystem that holds the data directory, computed the same way as the
     * external total; any exception yields 0.
     */
    public static float getDataTotalBytes() {
        
        float res = 0;
        try {

            String path = Environment.getDataDirectory().getPath();
            if (path != null) {
       
                StatFs stat = new StatFs(path);
                float blockSize;
                float totalBlocks = stat.getBlockCount();
                blockSize = stat.getBlockSize();
                res = blockSize * totalBlocks;
            }
        } catch (Exception e) {}

        return res;
    }
    
    /**
     * Bytes of the data filesystem that are usable by ordinary apps; any exception yields 0.
     */
    public static float getDataFreeBytes() {
        
        float res = 0;
        try {

            String path = Environment.getDataDirectory().getPath();
            if (path != null) {
       
                StatFs stat = new StatFs(path);
                float blockSize;
                float freeBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
                res = freeBlocks * blockSize;
            }
        } catch (Exception e) {}

        return res;
    }
    
    /**
     * Clears the list and appends display rows in this order: resolution, logical density, font
     * scale, refresh rate and density dpi. It returns false only when the activity is null, in
     * which case the list is left untouched.
     */
    public static boolean addDisplayInfo(Activity activity, List<InfoItem> result) {
        
        boolean success = false;
        
        //density    A scaling factor for logical density. Logical density is defined as the physical density of the screen relative to the baseline 160 dpi screen.
        //scaledDensity    The scaling factor for font rendering, as defined by the user's chosen font size preference. This is sometimes referred to as the user's "text zoom" or "font zoom" setting.
        //widthPixels    The absolute width of the display, in pixels.
        //heightPixels    The absolute height of the display, in pixels.
        //xdpi    The exact physical pixels per inch of the screen in the X dimension.
        //ydpi    The exact physical pixels per inch of the screen in the Y dimension.
 
        if (activity != null) {

            // The default display of the activity's window manager fills the metrics object in
            // place; the same display is later asked for its refresh rate.
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            String header = activity.getString(R.string.sysinfo_display_title);

            // An existing list is emptied so that rows from a previous call do not remain.
            if (result == null) {
                
                result = new ArrayList<InfoItem>(); 
            } else {
                
                result.clear();
            }
            
            int index = 0;
            
            // Screen resolution
            String resolution = String.format("%dx%d", metrics.widthPixels, metrics.heightPixels);
            // The width comes first; for example, a 1080 by 1920 portrait screen yields
            // "1080x1920".
            if (resolution != null && !resolution.equals("")) {
                
                InfoItem item = new InfoItem();
                item.tag = header;
                item.caption = activity.getString(R.string.systemtools_display_resolution_str);
                item.text = resolution;
                result.add(index, item);
                index++;
            }
            
            // Logical density
            String density = String.format("%.2f", metrics.density);
            // "%.2f" formats with the default locale, so the decimal separator follows the device
            // language, e.g. "2.00" or "2,00".
            if (density != null && !density.equals("")) {
                
                InfoItem item = new InfoItem();
                item.tag = header;
                item.caption = activity.getString(R.string.systemtools_display_logical_density_str);
                item.text = density;
                result.add(index, item);
                index++;
            }
            
            // Font scaling factor
            String scale = String.format("%.2f", metrics.scaledDensity);
            if (scale != null && !scale.equals("")) {
                
                InfoItem item = new InfoItem();
                item.tag = header;
                item.caption = activity.getString(R.string.systemtools_display_scaling_factor_str);
                item.text = scale;
                result.add(index, item);
                index++;
            }
            
            // Refresh rate
            String refreshRate = String.format("%.2f fps", display.getRefreshRate());
            // The refresh rate is a float from the Display, e.g. 60.0 becomes "60.00 fps".
            if (refreshRate != null && !refreshRate.equals("")) {
                
                InfoItem item = new InfoItem();
                item.tag = header;
                item.caption = activity.getString(R.string.systemtools_display_refresh_rate_str);
                item.text = refreshRate;
                result.add(index, item);
                index++;
            }
            
            // Screen density
            String dpi = String.format("%d dpi", metrics.densityDpi);
            // densityDpi is an int bucket value, so it is printed with %d and no decimals.
            if (dpi != null && !dpi.equals("")) {

                InfoItem item = new InfoItem();
                item.tag = header;
                item.caption = activity.getString(R.string.systemtools_display_screen_density_str);
                item.text = dpi;
                result.add(index, item);
            }

            // Success is set after all rows are appended, so true means the list was rebuilt.
            success = true;
        }

        return success;
    }
    
    public static boolean addTelephonyInfo(Context context, List<InfoItem> result) {
        
        String header = context.getString(R.string.sysinfo_telephony_title);
        // A null list is replaced by a local one; only a non-null list passed by the caller
        // receives the rows.
        if (result == null) {
            
            result = new ArrayList<InfoItem>(); 
        } else {
            
            result.clear();
        }
        
        int index = 0;
        InfoItem item;
        

        // All of the device, line and SIM values below come from this one manager instance.
        TelephonyManager cm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = cm.getDeviceId();
        if (deviceId != null && !deviceId.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            String caption = "Device ID";
            int phoneType = cm.getPhoneType();
            // Adds an identifier label to the caption from the phone type: CDMA and SIP get "
            // (MEID)", GSM gets " (IMEI)", and other types keep the plain "Device ID".
            switch (phoneType) {
                
                case TelephonyManager.PHONE_TYPE_CDMA:
                    
                    caption += " (MEID)";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    
                    caption += " (IMEI)";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    
                    caption += " (MEID)";
                default:
                    
                    break;
            }
            item.caption = caption;
            item.text = deviceId;
            result.add(index, item);
            index++;
        }
        
        // Each optional row follows the same rule: it is skipped when the value is null or empty,
        // and index only advances when a row is added.
        String softwareVersion = cm.getDeviceSoftwareVersion();
        if (softwareVersion != null && !softwareVersion.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "Device software version";
            item.text = softwareVersion;
            result.add(index, item);
            index++;
        }
        
        String phoneNumber = cm.getLine1Number();
        if (phoneNumber != null && !phoneNumber.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "Phone Line1 number";
            item.text = phoneNumber;
            result.add(index, item);
            index++;
        }

        String mcc = cm.getNetworkCountryIso();
        if (mcc != null && !mcc.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "MCC (Mobile Country Code)";
            item.text = mcc;
            result.add(index, item);
            index++;
        }
        
        String networkOperatorId = cm.getNetworkOperator();
        if (networkOperatorId != null && !networkOperatorId.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "Network operator ID (MCC+MNC)";
            item.text = networkOperatorId;
            result.add(index, item);
            index++;
        }
        
        String phoneType = phoneTypeName(cm.getPhoneType());
        if (phoneType != null && !phoneType.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "Phone radio type";
            item.text = phoneType;
            result.add(index, item);
            index++;
        }
        
        String networkType = networkTypeName(cm.getNetworkType());
        if (networkType != null && !networkType.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "Phone network type";
            item.text = networkType;
            result.add(index, item);
            index++;
        }
       
        // SIM_STATE_ABSENT skips the whole SIM group. Every other state, including locked ones,
        // shows the state row and whichever SIM values are available.
        int simState = cm.getSimState();
        if (simState != TelephonyManager.SIM_STATE_ABSENT) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "SIM state";
            // The state is read again here instead of reusing simState; simStateName turns the
            // code into text.
            item.text = simStateName(cm.getSimState());
            result.add(index, item);
            index++;
            
            String simCountryIso = cm.getSimCountryIso();
            if (simCountryIso != null && !simCountryIso.equals("")) {
            
                item = new InfoItem();
                item.tag = header;
                item.caption = "SIM provider's country code";
                item.text = simCountryIso;
                result.add(index, item);
                index++;
            }
            
            String simOperatorID = cm.getSimOperator();
            if (simOperatorID != null && !simOperatorID.equals("")) {
            
                item = new InfoItem();
                item.tag = header;
                item.caption = "SIM MCC+MNC (SIM mobile country code + mobile network code)";
                item.text = simOperatorID;
                result.add(index, item);
                index++;
            }
            
            String simOperatorName = cm.getSimOperatorName();
            if (simOperatorName != null && !simOperatorName.equals("")) {
                
                item = new InfoItem();
                item.tag = header;
                item.caption = "SIM SPN (SIM Service Provider Name)";
                item.text = simOperatorName;
                result.add(index, item);
                index++;
            }
            
            String simSerialNumber = cm.getSimSerialNumber();
            if (simSerialNumber != null && !simSerialNumber.equals("")) {
                
                item = new InfoItem();
                item.tag = header;
                item.caption = "SIM serial number";
                item.text = simSerialNumber;
                result.add(index, item);
                index++;
            }
            
            String subscriberID = cm.getSubscriberId();
            if (subscriberID != null && !subscriberID.equals("")) {
                
                item = new InfoItem();
                item.tag = header;
                item.caption = "SIM unique subscriber ID";
                item.text = subscriberID;
                result.add(index, item);
            }
        }
        
        return true;
    }
    
    /**
     * Maps a phone type code to a label. Any code other than CDMA, GSM or SIP, including NONE,
     * yields "No phone radio".
     */
    static String phoneTypeName(int type) {
       
        String res = "No phone radio";
        switch(type) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                
                res = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                
                res = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                
                res = "via SIP";
                break;
        }
        
        return res;
    }
    
    /**
     * Maps a TelephonyManager network type code to a short name; any code not listed yields
     * "UNKNOWN".
     */
    static String networkTypeName(int type) {
       
        String res = "UNKNOWN";
        switch(type) {
            
            case TelephonyManager.NETWORK_TYPE_CDMA:
                
                res = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                
                res = "EVDO revision 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                
                res = "EVDO revision A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                
                res = "EVDO revision B";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                
                res = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                
                res = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                
                res = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                
                res = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                
                res = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                
                res = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                
                res = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                
                res = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                
                res = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                
                res = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                
                res = "UMTS";
                break;
        }
        
        return res;
    }  
    
    /**
     * Maps a SIM state code to a readable sentence; codes not listed yield "Unknown".
     */
    static String simStateName(int type) {
       
        String res = "Unknown";
        switch(type) {
            
            case TelephonyManager.SIM_STATE_ABSENT:
            
                res = "No SIM card";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                
                res = "Locked: requries a network PIN to unlock";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                
                res = "Locked: requires the user's SIM PIN to unlock";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                
                res = "Locked: requires the user's SIM PUK to unlock";
                break;
            case TelephonyManager.SIM_STATE_READY:
                
                res = "Ready";
                break;
        }
        
        return res;
    }  
    
    /**
     * Clears the list and appends build rows from Build constants and JVM system properties. The
     * architecture and kernel rows appear only when their property is non-empty, so the list has
     * eight to ten rows. The method always returns true.
     */
    public static boolean addOsBuildInfo(Context context, List<InfoItem> result) {
        
        String header = context.getString(R.string.sysinfo_osbuild_title);
        if (result == null) {
            
            result = new ArrayList<InfoItem>(); 
        } else {
            
            result.clear();
        }
        
        int index = 0;
        InfoItem item;
        
        // SDK Version
        item = new InfoItem();
        item.tag = header;
        item.caption = "SDK Version";
        // RELEASE is the user-visible version string, while the next row shows the integer API
        // level.
        item.text = Build.VERSION.RELEASE; 
        result.add(index, item);
        index++;
        
        // SDK API Level
        item = new InfoItem();
        item.tag = header;
        item.caption = "SDK API Level";
        item.text = String.format("%d", Build.VERSION.SDK_INT); 
        result.add(index, item);
        index++;
        
        // The "os.arch" property comes from the runtime, for example "aarch64" on a 64-bit ARM
        // device.
        String osArch = System.getProperty("os.arch"); // Determine OS Arch
        if (osArch != null && !osArch.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "OS Achitecture";
            item.text = osArch; 
            result.add(index, item);
            index++;
        }
        
        // "os.version" holds the kernel version string reported by the runtime.
        String kernelVersion = System.getProperty("os.version"); // Get version of the Linux kernel used by the OS.
        if (kernelVersion != null && !kernelVersion.equals("")) {
        
            item = new InfoItem();
            item.tag = header;
            item.caption = "Kernel version";
            item.text = kernelVersion; 
            result.add(index, item);
            index++;
        }
        
        // OS Build ID
        item = new InfoItem();
        item.tag = header;
        item.caption = "OS Build ID";
        item.text = Build.DISPLAY;
        result.add(index, item);
        index++;
        
        // OS Build Name
        item = new InfoItem();
        item.tag = header;
        item.caption = "OS Build Name";
        item.text = Build.FINGERPRINT; 
        result.add(index, item);
        index++;
        
        // CPU ABI
        item = new InfoItem();
        item.tag = header;
        item.caption = "CPU ABI";
        item.text = Build.CPU_ABI; 
        result.add(index, item);
        index++;
        
        // Device ID
        item = new InfoItem();
        item.tag = header;
        item.caption = "Device ID";
        item.text = Build.ID; 
        result.add(index, item);
        index++;
        
        // Device name
        item = new InfoItem();
        item.tag = header;
        item.caption = "Device name";
        item.text = Build.DEVICE; 
        result.add(index, item);
        index++;
        
        // Device Model
        item = new InfoItem();
        item.tag = header;
        item.caption = "Device Model";
        item.text = Build.MODEL; 
        result.add(index, item);
        index++;
        
        // Device manufacturer
        item = new InfoItem();
        item.tag = header;
        item.caption = "Device manufacturer";
        item.text = Build.MANUFACTURER; 
        result.add(index, item);

        return true;
    }
    
    /**
     * Clears the list and appends one row per network reported by ConnectivityManager. The caption
     * is the type name and the text is HTML with availability, connection, roaming and reason
     * lines, turned into styled text by Html.fromHtml. The method always returns true.
     */
    public static boolean addNetworkInfo(Context context, List<InfoItem> result) {
        
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each NetworkInfo in the array becomes one row unless its type name is empty.
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();   
        int index = 0;
        
        if (result == null) {
            
            result = new ArrayList<InfoItem>(); 
        } else {
            
            result.clear();
        }
        
        String header = context.getString(R.string.sysinfo_networks_title);
        InfoItem item;
        for(NetworkInfo network : networkInfo) {

            item = new InfoItem();
            item.tag = header;
            String typeName = network.getTypeName();
            // An empty type name skips the network entirely. A null type name keeps the row but
            // leaves its caption unset.
            if (typeName != null) {
                
                if (typeName.equals("")) {
                    
                    continue;
                }
                item.caption = typeName;
            }
            // A null or empty reason is shown as "NONE", so the reason line is never blank.
            String reasonStr = network.getReason();
            if (reasonStr == null) {
                
                reasonStr = "NONE";
            } else if (reasonStr.equals("")) {
                
                reasonStr = "NONE";
            }
            
            // The lines are joined with <br> because the string is parsed as HTML below; plain
            // newlines would collapse into spaces.
            String res = ""; 
            res += context.getString(R.string.systemtools_networks_avail_str) + ": " + (network.isAvailable() ? "YES" : "NO") + "<br>";
            res += context.getString(R.string.systemtools_networks_connected_str) + ": " + (network.isConnected() ? "YES" : "NO") + "<br>";
            res += context.getString(R.string.systemtools_networks_roaming_str) + ": " + (network.isRoaming() ? "YES" : "NO") + "<br>";
            res += context.getString(R.string.systemtools_networks_reason_str) + ": " + reasonStr;
            // fromHtml turns the <br> tags into line breaks in the returned styled text.
            item.text =  Html.fromHtml(res);
            
            result.add(index, item);
            index++;
        }

        return true;
    }
    
    /**
     * When Wi-Fi is on, clears the list and appends one row per saved Wi-Fi configuration and
     * returns true. When Wi-Fi is off, it only clears the list and returns false, so callers can
     * tell that no networks were listed.
     */
    public static boolean addWifiInfo(Context context, List<InfoItem> result) {
        
        boolean success = false;
        
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Saved configurations are read only while Wi-Fi is enabled.
        if (wifiManager.isWifiEnabled()) {
            
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            if (result == null) {
                
                result = new ArrayList<InfoItem>(); 
            } else {
                
                result.clear();
            }
            
            String header = context.getString(R.string.sysinfo_wifi_title);
            int index = 0;
            InfoItem item;
            
            // Each row's caption is the SSID, or "NONE" when it is null; the text lists the BSSID,
            // network id and connection status.
            for (WifiConfiguration wifiConfig : wifiConfigs) {
                
                item = new InfoItem();
                item.tag = header;
                String name = wifiConfig.SSID;
                if (name == null) {
                    
                    name = "NONE"; 
                }
                item.caption = name;               
              
                String bssid = wifiConfig.BSSID;
                if (bssid == null) {
                    
                    bssid = "NONE"; 
                }
                String res = "";
                res += context.getString(R.string.systemtools_wifi_bssid_str) + ": " + bssid + "<br>";
                
                res += context.getString(R.string.systemtools_wifi_id_str) + ": " + wifiConfig.networkId + "<br>";
            
                // The status code is mapped to a word before being appended as the last HTML line.
                String wifiStatus = wifiStatusName(wifiConfig.status);
                    
                res += context.getString(R.string.systemtools_wifi_connection_str) + ": " + wifiStatus;    
                item.text =  Html.fromHtml(res);
                
                
                result.add(index, item);
                index++;
            } 
            
            success = true;
        } else {
            
            // Clearing in the disabled branch removes rows from an earlier enabled call.
            if (result == null) {
                
                result = new ArrayList<InfoItem>(); 
            } else {
                
                result.clear();
            }
        }

        return success;
    }
    
    /**
     * Maps a WifiConfiguration status code: CURRENT becomes "CONNECTED", DISABLED becomes
     * "DISABLED", ENABLED becomes "ENABLED", and anything else becomes "UNKNOWN".
     */
    static String wifiStatusName(int status) {
        
        return (status == WifiConfiguration.Status.CURRENT) ? "CONNECTED" :
                ((status == WifiConfiguration.Status.DISABLED) ? "DISABLED" :
                ((status == WifiConfiguration.Status.ENABLED) ? "ENABLED" : "UNKNOWN"));
              
    }
    
    /**
     * Builds the HTML detail text for one sensor: vendor, version, power in mA, and resolution in
     * scientific notation followed by a unit chosen from the sensor type.
     */
    static String describeSensor(final Context context, final Sensor sensor) {

        int sensorType = sensor.getType();
        String vendor = sensor.getVendor();
        if (vendor == null) {
            
            vendor = "";
        }
        int version = sensor.getVersion();
        float power = sensor.getPower();
        float resolution = sensor.getResolution();
        String resDetails = "";
        // Only accelerometer, light, magnetic field, pressure and temperature sensors get a unit
        // suffix; every other type, listed or not, gets an empty one.
        switch (sensorType) {
            
            case Sensor.TYPE_ACCELEROMETER:
                resDetails = "m/s²";
                break;
            case Sensor.TYPE_ALL:
                resDetails = "";
                break;
            case Sensor.TYPE_GYROSCOPE:
                resDetails = "";
                break;
            case Sensor.TYPE_LIGHT:
                resDetails = "lux";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                resDetails = "μT";
                break;
            case Sensor.TYPE_ORIENTATION:
                resDetails = "";
                break;
            case Sensor.TYPE_PRESSURE:
                resDetails = "hPa";
                break;
            case Sensor.TYPE_PROXIMITY:
                resDetails = "";
                break;
            case Sensor.TYPE_TEMPERATURE:
                resDetails = "°C";
                break;
            default:
                resDetails = "";
        }
        
        // "%.3E" prints the resolution with three decimals and an exponent; for example, 0.0012
        // becomes "1.200E-03". Lines are separated by <br> for Html.fromHtml in the caller.
        String info = context.getString(R.string.systemtools_sensors_vendor_str) + ": "  + vendor + "<br>" +
                  context.getString(R.string.systemtools_sensors_version_str) + ": "  + version + "<br>" +
                  context.getString(R.string.systemtools_sensors_power_str) + ": "  + power + " mA<br>" +
                  context.getString(R.string.systemtools_sensors_resolution_str) + ": " + String.format("%.3E", Float.valueOf(resolution)) + " " + resDetails;
        return info;             
    }
    
    /**
     * Lists every sensor from SensorManager as a row captioned by its name, with text from
     * describeSensor. It always returns true.
     */
    public static boolean addSensorInfo(Context context, List<InfoItem> result) {

        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        String header = context.getString(R.string.sysinfo_sensors_title);
        
        if (result == null) {
            
            result = new ArrayList<InfoItem>(); 
        }
        
        // A non-empty list is updated in place by position, so it must already have at least as
        // many slots as there are non-null sensors. An empty list is appended to instead.
        boolean listSet = true;
        if (result.size() <= 0) {
            
            listSet = false;
        }
        
        int index = 0;
        InfoItem item;
        for (Sensor sensor : sensors) {
                
            if (sensor != null) {
                
                item = new InfoItem(); 
                item.tag = header;
                String sensorName = sensor.getName();
                if (sensorName == null) {
                    
                    sensorName = "";
                }
                item.caption = sensorName;
                item.text = Html.fromHtml(describeSensor(context, sensor));
            
                // With set, rows after the last sensor are left as they were; with add, the list
                // grows to the sensor count.
                if (listSet) {
                
                    result.set(index, item);
                } else {
                    
                    result.add(item);
                }
                
                index++;
            }
        }    

        return true;
    }
    
    /**
     * Fills slots 0 to 5 with battery level, status, health, technology, temperature and voltage.
     * The values come from the last ACTION_BATTERY_CHANGED broadcast. A non-empty list must
     * already have at least six slots, since each row is placed with set. The method always
     * returns true.
     */
    public static boolean addBatteryInfo(Context context, List<InfoItem> result) {
        
        String header = context.getString(R.string.sysinfo_battery_title);
        
        if (result == null) {
            
            result = new ArrayList<InfoItem>(); 
        }
        
        // An empty list is padded with six blank items so that the fixed-index set calls below
        // have positions to replace.
        int size = result.size(); 
        if (size <= 0) {
            
            size = 6; 
            for (int i = 0; i < size; i++) {
                
                result.add(new InfoItem());
            }
        }
        
        Context appContext = context.getApplicationContext();
        // Registering a null receiver for this sticky action registers nothing; it only returns
        // the most recent battery intent. The application context is used for this lookup.
        Intent batteryInfoIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        InfoItem item = new InfoItem();
        item.tag = header;
        item.caption = "Battery Level";
        String intEx = BatteryManager.EXTRA_LEVEL;
        int level = batteryInfoIntent.getIntExtra(intEx, -1);
        double bLevel = 0;
        intEx = BatteryManager.EXTRA_SCALE;
        double scale = batteryInfoIntent.getIntExtra(intEx, -1);
        
        // Both the level and the scale must be present (the -1 defaults mark a missing extra), and
        // the scale must be positive. For example, level 45 with scale 100 gives 0.45. Otherwise
        // the level stays 0.
        if ((level >= 0) && (scale > 0)) {

            bLevel = level / scale;
        }
        
        // The fraction is scaled to a percentage, so 0.45 is formatted as 45 followed by "%".
        item.text = GROUPED_TWO_DECIMAL_FORMAT.format(bLevel * 100) + "%";
        // Row positions are fixed, from 0 for level to 5 for voltage, so a list reused across
        // refreshes keeps the same order.
        result.set(0, item);

        item = new InfoItem();
        item.tag = header;
        item.caption = "Battery Status";
        intEx = BatteryManager.EXTRA_STATUS;
        int status = batteryInfoIntent.getIntExtra(intEx, -1);
        String statusStr = batteryStatusName(status);
        item.text = statusStr;
        result.set(1, item);
        
        item = new InfoItem();
        item.tag = header;
        item.caption = "Battery Health";
        intEx = BatteryManager.EXTRA_HEALTH;
        int health = batteryInfoIntent.getIntExtra(intEx, -1);
        String healthStr = batteryHealthName(health);
       
        item.text = healthStr;
        result.set(2, item);
        
        item = new InfoItem();
        item.tag = header;
        item.caption = "Battery Technology";
        intEx = BatteryManager.EXTRA_TECHNOLOGY;
        String technologyStr = batteryInfoIntent.getStringExtra(intEx);
        item.text = technologyStr;
        result.set(3, item);
        
        item = new InfoItem();
        item.tag = header;
        item.caption = "Battery Temperature";
        intEx = BatteryManager.EXTRA_TEMPERATURE;
        // For example, 315 becomes 31.5 °C. A missing extra gives the default -1, which is shown
        // as -0.1 °C.
        int temp = batteryInfoIntent.getIntExtra(intEx, -1);
        // Temperature is reported in tenths of a degree
        item.text = Double.toString(temp / 10.0) + " °C";
        result.set(4, item);
        
        item = new InfoItem();
        item.tag = header;
        item.caption = "Battery Voltage";
        intEx = BatteryManager.EXTRA_VOLTAGE;
        // The voltage extra is in millivolts, e.g. 4200 is shown as "4200 mV"; a missing extra
        // shows as "-1 mV".
        long volt = batteryInfoIntent.getIntExtra(intEx, -1);
        item.text = Long.toString(volt)  + " mV";
        result.set(5, item);

        return true;
    }
    
    /**
     * Maps a BatteryManager status code to a word; unknown or missing codes, including the -1
     * default, yield "UNKNOWN".
     */
    static String batteryStatusName(int status) {
        
        return (status == BatteryManager.BATTERY_STATUS_CHARGING) ? "CHARGING" :
            ((status == BatteryManager.BATTERY_STATUS_DISCHARGING) ? "DISCHARGING" :
            ((status == BatteryManager.BATTERY_STATUS_FULL) ? "FULL" :
            ((status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) ? "NOT CHARGING" : "UNKNOWN")));
    }
    
    /**
     * Maps a BatteryManager health code to a word. Unspecified failure becomes "FAILURE", and
     * codes not listed, such as the -1 default, yield "UNKNOWN".
     */
    static String batteryHealthName(int health) {
        
            return (health == BatteryManager.BATTERY_HEALTH_COLD) ? "COLD" :
                ((health == BatteryManager.BATTERY_HEALTH_DEAD) ? "DEAD" :
                ((health == BatteryManager.BATTERY_HEALTH_GOOD) ? "GOOD" :
                ((health == BatteryManager.BATTERY_HEALTH_OVERHEAT) ? "OVERHEAT" :
                ((health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) ? "OVER VOLTAGE" :
                ((health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) ? "FAILURE" : "UNKNOWN")))));
    }
}
