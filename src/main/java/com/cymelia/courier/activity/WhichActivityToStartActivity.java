/*
 * Loads one job, named by the "job_id" extra, on a background task and then decides where the user
 * goes next. The task's result comes back through a Handler to processGetJob, which stores the job
 * in currentJob and calls Jumptonextlevel. When the START_ACTIVITY extra is absent, the main menu
 * opens. When that extra is non-empty and the job loaded, the activity stack is cleared and
 * document-type selection opens for that job; a non-empty extra with no job just finishes. Results
 * for the camera or additional-info request codes also finish this activity.
 */
package com.cymelia.courier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilero.androidshared.api.data.MMDataResult;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.asynctasks.MMDataApiAsyncTask;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.model.xerox.Job;

public class WhichActivityToStartActivity extends AbstractActivity {

	public static final int FROM_CAMERA = 2001;
	public static final String GOTO_CAMERA_ACTIVITY = "camera_activity";

	public static final int FROM_ADDITIONAL_INFO = 2011;
	public static final String GOTO_ADDITIONAL_INFO_ACTIVITY = "additional_info_activity";
	
	public static final String START_ACTIVITY = "start_activity";
	public static final String GOTO_MAIN_ACTIVITY = "main_activity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getJob();
	}

	private void getJob() {
		MMRequestJob jobRequest2 = new MMRequestJob();
		jobRequest2.jobId = getIntent().getStringExtra("job_id");
		jobRequest2.requestDelegate = new JobBuilder();
		jobRequest2.requestType = JobBuilder.MMRequestJobType.GetJob;
		// The job is not returned here; the task delivers it as a Message to getJobHandler2.
		MMDataApiAsyncTask task2=new MMDataApiAsyncTask(false, getApplicationContext(), getJobHandler2,null);
		task2.execute(jobRequest2);
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread, and handleMessage runs there, where startActivity and finish may
	 * be called.
	 */
	private Handler getJobHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processGetJob((MMDataResult<Job>) msg.obj);
		}
	};

	@SuppressWarnings("unchecked")
	private void processGetJob(MMDataResult<Job> result) {
		// A null result leaves currentJob null, so a non-empty START_ACTIVITY route finishes
		// without opening anything.
		currentJob = result != null ? result.theData : null;
		Jumptonextlevel();
	}

	private void Jumptonextlevel() {

		String strGoTo = getIntent().getStringExtra(START_ACTIVITY);
		if (strGoTo != null) {
			if (strGoTo.length() > 0) {
				if (currentJob == null) {
					finish();
					return;
				}
				
				clearingActivityStack();
				
				Intent addDocumentIntent = new Intent(
						getApplicationContext(),
						ChooseDocumentTypeActivity.class);
				addDocumentIntent.putExtra("job_id", currentJob.id);
				addDocumentIntent.putExtra("AUTO_LAUNCH",
						"INTENT_FROM_AUTO_ACTIVITY");
				addDocumentIntent.putExtra("NAVIGATION_FROM", "ADD_DOCUMENT");
				addDocumentIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				addDocumentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				addDocumentIntent
						.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(addDocumentIntent);
				finish();
			}
		} else {
			Intent mainPage = new Intent(this, MainMenuActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainPage);
			finish();
		}
	}

	/**
	 * Finish this Activity after the resume to a calling activity and also getting
	 * return result something.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FROM_ADDITIONAL_INFO
				|| requestCode == FROM_CAMERA) {
			finish();
		}
	}
}
