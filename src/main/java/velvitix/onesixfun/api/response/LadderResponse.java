/*
 * A city's ranking ladder as a list of Rank rows, plus its award time.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

public class LadderResponse extends BaseResponse {
    public String CityName;
	public String AwardTime;
	public List<Rank> Ladder;
}
