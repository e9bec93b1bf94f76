/*
 * TCash and the item list returned by a mail transfer.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

import velvitix.onesixfun.orm.entity.Item;

public class MailTransferResponse extends BaseResponse{
    public int TCash;
    public List<Item> Items;
}
