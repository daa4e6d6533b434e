package minolor.biz.widget.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import minolor.biz.widget.WiFiWidgetProvider;

public class UpdateWiFiJobService extends JobService {
    private static final String TAG = "Job_Service";
    public static final boolean DEBUG = false;
    /**
     * The id grows with each call, so each schedule adds a new job instead of replacing a pending
     * one with the same id.
     */
    private static int jobId = 0;
    
    @Override
	public boolean onStartJob(JobParameters params) {
        WiFiWidgetProvider.startService(getApplicationContext(), true);
        // True means the work is still running. Nothing in this class calls jobFinished.
        return true;
    }
	
    public static void startJob(Context context) {
    	if (context == null) return;
        JobInfo.Builder builder = new JobInfo.Builder(jobId++, new ComponentName(context, UpdateWiFiJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        // The job runs between 5 and 10 seconds after scheduling.
        builder.setMinimumLatency(5 * 1000L);
        builder.setOverrideDeadline(10 * 1000L);

        JobScheduler manager = null;
        // Any failure, including a null scheduler, is dropped silently and no job is scheduled.
        try {
        	manager = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        	manager.schedule(builder.build());
        }
        catch (Exception e) {
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the system to reschedule a stopped job.
        return true;
    }
}
