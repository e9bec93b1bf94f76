/*
 * A ranking ladder of Rank rows, plus one user's id, name, level, photo and Asset, with an award
 * time.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

public class LocationRanksResponse extends BaseResponse {
	public int    UserId;
	public String   UserName;
	public int      UserLevel;
	public String AwardTime;
	public String   Desc;
	public int      Photo;
	public List<Rank> Ladder;
	public long		Asset;
}
