/*
 * One shop entry. Equality compares ItmNum only, so entries with the same ItmNum match in contains
 * and indexOf.
 */
package velvitix.onesixfun.api.response;

public class ShopItem {
    public String ItmNum;
    public String Name;
    public long Value;
    public int Qty;
    public String Desc;
    public String Eff;
    public int RqrLvl;

    public boolean equals(Object o) {
        return ((ShopItem)o).ItmNum.equals(ItmNum);
    }
}
