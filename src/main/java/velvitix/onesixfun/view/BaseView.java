/*
 * Base for screen parts that build their view in initView, return it from getView and keep the app
 * in App.
 */
package velvitix.onesixfun.view;

import android.view.View;

import velvitix.onesixfun.app.APP;

public abstract class BaseView {
	public APP App;
	
	protected final int VISIBLE = View.VISIBLE;
	protected final int GONE = View.GONE;

	public BaseView(APP app) {
		this.App = app;
	}
	
	abstract public View getView();
	
	abstract public void initView();
}
