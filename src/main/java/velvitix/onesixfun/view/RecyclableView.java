/*
 * Contract for views that free their held resources through recycle().
 */
package velvitix.onesixfun.view;

public interface RecyclableView {

	public void recycle();
	
}
