/*
 * Wraps a JSON array result. getList fills List, while an error body leaves List null and sets
 * only the status. The nested types are small element shapes for such lists.
 */
package velvitix.onesixfun.api.response;

import java.io.Serializable;
import java.util.List;

public class ListResponse<T> extends BaseResponse {
	
	public List<T> 	List;

	public static class Category
	{
		public int   Cid;
		public String Name;
	}
	
	public static class City  implements Serializable{
		private static final long serialVersionUID = 1L;
		public int Price;
		public int CityId;
		public String CityName;

		@Override
		public boolean equals(Object o) {
			// Cities compare by CityId only.
			return CityId == ((City)o).CityId;
		}
	}

	public static class UserContact{
        public String Email;
        public String NickName;
        public boolean ticked;
    }
}
