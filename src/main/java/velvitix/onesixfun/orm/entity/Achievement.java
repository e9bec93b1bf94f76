/*
 * Holds one achievement record received as a BaseResponse; equals depends only on AchId, so two
 * instances with different names or completion times but the same AchId compare equal.
 */
package velvitix.onesixfun.orm.entity;

import java.io.Serializable;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Key;
import velvitix.onesixfun.api.response.BaseResponse;

/**
 * 成就
 * 
 */
@AndroidPersistable
public class Achievement extends BaseResponse implements Serializable {

	@AutoIncrement
	@Key
	public int AchId;
	public String CompletedTime;
	public String Description;
	public String Name;

	@Override
	public boolean equals(Object o) {
		return o instanceof Achievement ? AchId == ((Achievement) o).AchId
				: false;
	}
}
