/*
 * The four outcomes a scratch card can hide, each mapped by ScratchView to its own picture.
 */
package velvitix.onesixfun.view;

public enum ScratchResultType {
	CASH, POINT, BOOM, CASH_AND_POINT
}
