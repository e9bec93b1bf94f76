/*
 * A friend's properties and a Background value, using the ORM Property entity for each entry.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

import velvitix.onesixfun.orm.entity.Property;

public class FriendPropertyResponse extends BaseResponse {
	public int Background;
	public List<Property> Properties;
}
