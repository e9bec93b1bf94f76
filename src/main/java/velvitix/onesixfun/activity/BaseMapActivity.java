/*
 * Base class for map screens that runs the same background job scheme as BaseActivity on top of
 * MapActivity, with crash reporting, no title bar and the music volume stream. A job runs
 * preExecute, then start on a worker thread, then onSuccess or onError depending on Success.
 * Unlike BaseActivity, this class sets no exception handler and has no auth check. The onSuccess
 * here may throw ParseException, which the worker catches. Running workers are kept in Jobs for
 * cancelJobs.
 */
package velvitix.onesixfun.activity;

import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.autonavi.mapapi.MapActivity;
import com.mobclick.android.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.app.APP;

public abstract class BaseMapActivity extends MapActivity {
    private HashMap<Long, BaseMapActivity.AsyncWorker> Jobs = new HashMap<Long, AsyncWorker>();
    public APP App;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // Must run before any setContentView in subclasses, so they call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全局音频流类型
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.App = (APP) getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The worker stays in Jobs, keyed by its start time in milliseconds (raised past any key
     * already in use), until onPostExecute removes it.
     */
    public <T extends BaseResponse> void startAsyncJob(BaseMapActivity.AsyncJob<T> job) {
        long key = Calendar.getInstance().getTimeInMillis();
        // If the millisecond key is taken, count up until a free key is found.
        while (this.Jobs.containsKey(key)) {
            key++;
        }
        BaseMapActivity.AsyncWorker<T> task = new BaseMapActivity.AsyncWorker<T>(key, job);
        this.Jobs.put(key, task);
        task.execute();
    }

    public <T extends BaseResponse> void cancelJobs() {
        BaseMapActivity.AsyncWorker<T> asyncWorker;
        Iterator<AsyncWorker> iterator = this.Jobs.values().iterator();
        while (iterator.hasNext()) {
            asyncWorker = iterator.next();
            // Interrupt decides whether a running worker's thread is interrupted during cancel.
            asyncWorker.cancel(asyncWorker.Interrupt);
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this method; these screens report that no route is shown.
        return false;
    }

    public abstract class AsyncJob<T extends BaseResponse> {
        private boolean Interrupt;

        public AsyncJob(boolean interrupt) {
            this.Interrupt = interrupt;
        }

        public boolean interrupt() {
            return Interrupt;
        }

        public abstract void preExecute();

        public abstract T start();

        /**
         * May throw ParseException; the worker catches it, prints the stack trace, and still
         * removes the job.
         */
        public abstract void onSuccess(T response) throws ParseException;

        public abstract void onError(T response);
    }

    private class AsyncWorker<T extends BaseResponse> extends AsyncTask<Void, Void, T> {
        public AsyncJob<T> Job;
        public long Key;
        public boolean Interrupt;

        public AsyncWorker(long key, AsyncJob<T> job) {
            this.Job = job;
            this.Key = key;
            // Copies the job's flag once, at construction.
            this.Interrupt = job.Interrupt;
        }

        @Override
        protected void onPreExecute() {
            Job.preExecute();
        }

        @Override
        protected T doInBackground(Void... arg0) {
            return (T) Job.start();
        }

        @Override
        protected void onPostExecute(T result) {
            // Success decides which callback runs; result must not be null.
            if (result.Success) {
                try {
					Job.onSuccess(result);
				} catch (ParseException e) {
					e.printStackTrace();
				}
            } else {
                Job.onError(result);
            }
            // The worker is removed after its callback returns, including when ParseException was
            // caught.
            BaseMapActivity.this.Jobs.remove(Key);
        }
    }
}
