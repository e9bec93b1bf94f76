/*
 * Vote counts and profile fields returned for a location vote.
 */
package velvitix.onesixfun.api.response;

public class LocationVoteResponse extends BaseResponse{
    public int Uid;
    public int DownVote;
    public int UpVote;
    public int LevelId;
    public String Name;
    public String Desc;
    public int PhotoVer;
    public int Remaining;
}
