/*
 * Keeps the app's update service bound for the whole process and recovers it under memory
 * pressure. onCreate binds the service; the low-memory and trim callbacks unbind, stop and rebind
 * it and restart the update job. The isCriticalRebind flag limits that recovery, and
 * onServiceConnected can trigger a further rebind if the service reports that it has no receiver
 * while the widget is enabled.
 */
package minolor.biz.widget;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import minolor.biz.widget.jobs.UpdateWiFiJobService;

/**
 * Class for Wi-Fi Widget Application. Used to store reference to bounded service
 * 
 */
public class WiFiWidgetApp extends Application {

	/*********SERVICE STUFF*********/
    private WiFiUpdateService mBoundService;
    /**
     * True only after a successful bindService, so unBindService never calls unbindService for a
     * failed bind, which would throw.
     */
    private boolean mShouldUnbind = false;
    /**
     * Only ever set to true here, so once it is set the memory callbacks stop rebinding for the
     * rest of the process.
     */
    private boolean isCriticalRebind = false;
    /*******************************/

	public static final boolean DEBUG = false;
	private static final String TAG = "Widget_App";
	
	@Override
	public void onCreate() {
		super.onCreate();
        bindService();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Rebinds once and then sets the flag, so later low-memory or trim calls do nothing.
        if(isCriticalRebind)
            return;
        reBindService();
        startJob();
        isCriticalRebind = true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Example: RUNNING_LOW rebinds; COMPLETE rebinds and then sets the flag; any later level
        // does nothing.
        if(!isCriticalRebind) {
            reBindService();
            startJob();
        }
        if(level==TRIM_MEMORY_COMPLETE){
            isCriticalRebind = true;
        }
    }

    private void startJob() {
        // Starts the job only on API 21 or higher and when the widget-enabled preference is true.
        if(isLollipop() && AppUtils.loadBooleanFromPref(this, Constants.ENABLED_WIDGET_KEY))
            UpdateWiFiJobService.startJob(this);

    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    void bindService() {
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        if (bindService(new Intent(this, 
                WiFiUpdateService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            mShouldUnbind = true;
        } 
    }
    
    private void reBindService()
    {
    	// The order matters: unbind first, then stop the old instance, then bind again, so the new
    	// binding does not attach to the instance being stopped.
    	unBindService();
        if(mBoundService!=null)
        {
        	mBoundService.stopSelf();
        	mBoundService = null;
        }
        bindService();
    }
    
    public void unBindService()
    {
        if (mShouldUnbind) {
            unbindService(mConnection);
            mShouldUnbind = false;
        }
		
    }
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
        	try {
        		mBoundService = ((WiFiUpdateService.LocalWfwBinder)service).getService();

                // A rebind here reaches this callback again, which repeats until notReceiver()
                // returns false or the preference is off.
                if(AppUtils.loadBooleanFromPref(WiFiWidgetApp.this, Constants.ENABLED_WIDGET_KEY) && mBoundService.notReceiver()){
                    reBindService();
                }
	        	
			} catch (Exception e) {
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service has been unexpectedly disconnected.
            mBoundService = null;
        }
    };
    
	/**
	 * Maps a trim level to a short label, returning "-" for any other value.
	 */
	private String getLevelDescription(int level){
		switch (level){
			case TRIM_MEMORY_BACKGROUND: 	return "Background";
			case TRIM_MEMORY_COMPLETE: 		return "Complete";
			case TRIM_MEMORY_MODERATE:		return "Moderate";
			case TRIM_MEMORY_RUNNING_CRITICAL:	return "Running critical";
			case TRIM_MEMORY_RUNNING_LOW:	return "Running low";
			case TRIM_MEMORY_RUNNING_MODERATE:	return "Running moderate";
			case TRIM_MEMORY_UI_HIDDEN:	return "UI Hidden";
		}
		return "-";
	}
}
