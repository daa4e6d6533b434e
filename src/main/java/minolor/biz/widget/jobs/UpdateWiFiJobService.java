package minolor.biz.widget.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import minolor.biz.widget.WiFiWidgetProvider;

public class UpdateWiFiJobService extends JobService {
    private static final String TAG = "Job_Service";
    public static final boolean DEBUG = false;
    /**
     * One fixed id, so each schedule replaces the pending job instead of adding another.
     */
    private static final int jobId = 0;
    
    @Override
	public boolean onStartJob(JobParameters params) {
        WiFiWidgetProvider.startService(getApplicationContext(), true);
        // Starting the service is all the work, so the job is finished when this returns.
        return false;
    }
	
    public static void startJob(Context context) {
    	if (context == null) return;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, UpdateWiFiJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        // The job runs between 5 and 10 seconds after scheduling.
        builder.setMinimumLatency(5 * 1000L);
        builder.setOverrideDeadline(10 * 1000L);

        JobScheduler manager = null;
        // Any failure, including a null scheduler, is logged and no job is scheduled.
        try {
        	manager = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        	manager.schedule(builder.build());
        }
        catch (Exception e) {
        	Log.e(TAG, "Could not schedule the update job", e);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the system to reschedule a stopped job.
        return true;
    }
}
