/*
 * One friend entry. Equality and hash use only Fid, so two entries with the same Fid match in
 * lists and sets even when other fields differ.
 */
package velvitix.onesixfun.api.response;

import java.io.Serializable;

public class Friend extends BaseResponse implements Serializable {
	public int 		Fid;
	public int 		Level;
	public String 	Name;
	public int 		Photo;
	public boolean	Common;

	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if(o instanceof Friend) {
			Friend f = (Friend) o;
			b = (f.Fid == Fid);
		}
		
		return b;
	}

	@Override
	public int hashCode() {
		return Fid;
	}
}
