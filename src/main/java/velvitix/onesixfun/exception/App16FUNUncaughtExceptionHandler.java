package velvitix.onesixfun.exception;

import android.os.Process;
import android.util.Log;

/**
 * Logs an uncaught throwable and hands it on to the handler the system had installed before the
 * first instance was made. BaseActivity makes a new instance for every activity, so the original
 * handler is kept once, statically, and instances never hand on to each other.
 */
public class App16FUNUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "16FUN";
	private static boolean captured = false;
	private static Thread.UncaughtExceptionHandler systemHandler;

	public App16FUNUncaughtExceptionHandler() {
		synchronized (App16FUNUncaughtExceptionHandler.class) {
			if (!captured) {
				Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
				if (!(current instanceof App16FUNUncaughtExceptionHandler)) {
					systemHandler = current;
				}
				captured = true;
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
		if (systemHandler != null) {
			systemHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
		}
	}
}
