/*
 * Serializable record for one attachment, the type held in a Mail's Attaches list; it declares no
 * methods, and its Aid field carries the @Key and @AutoIncrement annotations.
 */
package velvitix.onesixfun.orm.entity;

import java.io.Serializable;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Key;
import velvitix.onesixfun.api.response.BaseResponse;

/**
 * 附件
 * 
 */
@AndroidPersistable
public class Attach extends BaseResponse implements Serializable {

	@AutoIncrement
	@Key
	public int Aid;
	public String AttachName;
	public int AttachNumber;
	public String Description;
	public int Mid;
	public int Qty;
	public int ReqquireUserLevel;
}
