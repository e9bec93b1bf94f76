/*
 * Plain public fields describing one check-in, with no behaviour.
 */
package velvitix.onesixfun.api.request;

public class Checkin {
    public int lid;
    public boolean sync;
    public int cash;
    public int point;
    public String msg;
    public boolean dbonus;
    public String lname;
}
