/*
 * Base class for screens: sets up crash reporting, window and audio defaults, closes the screen in
 * onResume when the user is not authorized, and runs background jobs. A job is an AsyncJob:
 * preExecute runs on the UI thread, start on a worker thread, then onSuccess or onError on the UI
 * thread, chosen by the response's Success flag. Running workers are kept in Jobs so cancelJobs
 * can reach them.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.mobclick.android.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.exception.App16FUNUncaughtExceptionHandler;

/**
 * Subclasses must call super.onCreate before setContentView, because requestWindowFeature only
 * works before content is set.
 */
public abstract class BaseActivity extends Activity {
    private HashMap<Long, AsyncWorker> Jobs = new HashMap<Long, AsyncWorker>();
    public APP App;
    // 未登录时关闭界面
    public boolean finishOnUnauth = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // 设置Exception Handler
        setExceptionHandler();
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全局音频流类型
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 初始化APP对象
        this.App = (APP) this.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a screen also closes when coming back after a logout.
        if (false == this.App.user.getAuth() && finishOnUnauth) {
            this.finish();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new App16FUNUncaughtExceptionHandler());
    }

    /**
     * Each worker is kept in Jobs under a unique key taken from its start time in milliseconds
     * until onPostExecute removes it.
     */
    public <T extends BaseResponse> void startAsyncJob(BaseActivity.AsyncJob<T> job) {
        long key = Calendar.getInstance().getTimeInMillis();
        // Jobs started in the same millisecond get the next free key, e.g. 1000 is taken, so the
        // new job gets 1001.
        while (this.Jobs.containsKey(key)) {
            key++;
        }
        BaseActivity.AsyncWorker<T> task = new BaseActivity.AsyncWorker<T>(key, job);
        this.Jobs.put(key, task);
        task.execute();
    }

    public <T extends BaseResponse> void cancelJobs() {
        Iterator<AsyncWorker> iterator = this.Jobs.values().iterator();
        BaseActivity.AsyncWorker<T> asyncWorker;
        while (iterator.hasNext()) {
            asyncWorker = iterator.next();
            // Each worker's Interrupt flag is passed as AsyncTask's mayInterruptIfRunning
            // argument.
            asyncWorker.cancel(asyncWorker.Interrupt);
        }
    }

    public abstract class AsyncJob<T extends BaseResponse> {
        /**
         * Passed to cancel() as mayInterruptIfRunning when cancelJobs runs.
         */
        private boolean Interrupt;

        public AsyncJob(boolean interrupt) {
            this.Interrupt = interrupt;
        }

        public boolean interrupt() {
            return Interrupt;
        }

        public abstract void preExecute();

        public abstract T start();

        public abstract void onSuccess(T response);

        public abstract void onError(T response);
    }

    private class AsyncWorker<T extends BaseResponse> extends AsyncTask<Void, Void, T> {
        public AsyncJob<T> Job;
        public long Key;
        public boolean Interrupt;

        public AsyncWorker(long key, AsyncJob<T> job) {
            this.Job = job;
            this.Key = key;
            // The flag is copied once here, so later changes to the job do not reach this worker.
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
            // The response is checked without a null test, so start() must always return a
            // response object.
            if (result.Success) {
                Job.onSuccess(result);
            } else {
                Job.onError(result);
            }
            // The worker is removed only after its callback returns.
            BaseActivity.this.Jobs.remove(Key);
        }

    }
}
