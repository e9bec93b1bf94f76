/*
 * Holds one mail message with its sender, text, status and a list of Attach records; equals
 * compares only Mid, so a second copy of the same message matches the one already held.
 */
package velvitix.onesixfun.orm.entity;

import java.io.Serializable;
import java.util.List;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Ignore;
import velvitix.onesixfun.annotation.Key;
import velvitix.onesixfun.api.response.BaseResponse;

/**
 * 邮件
 * 
 */
@AndroidPersistable
public class Mail extends BaseResponse implements Serializable {

	@AutoIncrement
	@Key
	public int Mid;
	public String CreateTime;
	public String FromName;
	public int FromUid;
	public String Message;
	public int Status;
	public String ToUid;

	public int Photo;

	@Ignore
	public List<Attach> Attaches;

	@Override
	public boolean equals(Object o) {
		return o instanceof Mail ? Mid == ((Mail) o).Mid : false;
	}
}
