/*
 * Activity that, when recreated with saved state, reads a thread id stored under THREAD_WORKER_ID
 * and keeps the thread found for it, then interrupts and drops that thread in onDestroy.
 */
package com.sellarel.tests;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	Thread workerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			long id=savedInstanceState.getLong(THREAD_WORKER_ID);
		    workerThread=findThreadById(id);
		}
	}

	private Thread findThreadById(long id) {
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(workerThread!=null){
			workerThread.interrupt();
			workerThread=null;
		}
	}
	final static String THREAD_WORKER_ID="thread_id";
}
