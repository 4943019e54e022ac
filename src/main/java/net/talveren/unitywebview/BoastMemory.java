/*
 * Frees memory by restarting other running processes on a background task and reports how much
 * available memory was gained. Boast records the current available memory as a baseline and starts
 * the task, which calls KillBackgroundProcess; that method compares fresh available memory against
 * the baseline through GetFreeMemoryInfo. The boastMemory field marks a run in progress, and is
 * cleared when the task finishes, when the optional progress dialog is cancelled or when
 * CancelBoasting is called.
 */
package net.talveren.unitywebview;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class BoastMemory {

	/**
	 * Held weakly, but dereferenced without a check in the constructor, GetAvailableMemory and
	 * onPreExecute, so the context must still be alive then.
	 */
	private WeakReference<Context> context;
	private Memoryboaster boastMemory;
	private boolean IsProgressShow = false;
	private ProgressDialog dialog;
	private long PreviousFreeMemory;
	private long PastFreeMemory;
	
	private ActivityManager am;

	/**
	 * Attached to the progress dialog, so dismissing it by the user stops the task and clears the
	 * field, letting Boast start again.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if(boastMemory != null){
				boastMemory.cancel(true);
				boastMemory = null;
			}

		}
	};
	
	public BoastMemory(Context con,boolean isProgressShow){
		this.context = new WeakReference<Context>(con);
		this.IsProgressShow = isProgressShow;
		am = (ActivityManager) context.get().getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public void CancelBoasting(){
		if(boastMemory != null){
			boastMemory.cancel(true);
			boastMemory = null;
			if(IsProgressShow){
				dialog.dismiss();
			}
		}
	}
	
	public void setBoastMemory(long previousmem){
		PreviousFreeMemory = previousmem;
	}
	
	public void Boast(String packageName){
		// Only one task runs at a time. The field is cleared again in onPostExecute, the cancel
		// listener or CancelBoasting.
		if(boastMemory == null){
			PreviousFreeMemory = GetAvailableMemory();
			boastMemory = new Memoryboaster();
			boastMemory.execute(packageName);
		}
	}
	
	
	public String GetFreeMemoryInfo(int counter) {

		PastFreeMemory = GetAvailableMemory();
		// Integer division by 1048576 truncates, e.g. 500 MB available before and 620 MB now gives
		// 120; any gain under 1 MB, or a loss, yields the optimum message.
		long totalmemoryreleased = (PastFreeMemory - PreviousFreeMemory)/(1024*1024);
		return (totalmemoryreleased > 0) ? (totalmemoryreleased + " Mb memory released") : " System already at optimum level";

	}

	public void setPastFreeMmeory(){
		PreviousFreeMemory = GetAvailableMemory();
	}
	
	// Restarts every running process except "system" and the given package.
	public String KillBackgroundProcess(String appPackage) {
		
		int counter = 0;

		// The baseline must be set first (by Boast, setBoastMemory or setPastFreeMmeory) for the
		// final comparison to be meaningful.
		final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

		for (final ActivityManager.RunningAppProcessInfo process : processes) {
			if (!process.processName.equals("system") && !process.processName.equals(appPackage)) {
				am.restartPackage(process.processName);
				counter++;
			}
		}
		
		return GetFreeMemoryInfo(counter);

	}

	public long GetAvailableMemory() {

		ActivityManager actManager = (ActivityManager) context.get().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		return memInfo.availMem;
	}
	
	class Memoryboaster extends AsyncTask<String , String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(IsProgressShow){
				// Runs on the UI thread before doInBackground; the dialog is cancelable and wired
				// to cancelListener.
				dialog = ProgressDialog.show(context.get(), "", "Bosting", false, true, cancelListener);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String message = "";
			System.out.println("111111111111111111111111111111111");
			if(params != null && params.length >=1){
				String packageName = params[0];
				// Executes on the worker thread, so the process restarts and memory query happen
				// off the UI thread.
				message = KillBackgroundProcess(packageName);
			}
			return message;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boastMemory = null;
			if(IsProgressShow){
				dialog.cancel();
			}
		}
		
	}
}
