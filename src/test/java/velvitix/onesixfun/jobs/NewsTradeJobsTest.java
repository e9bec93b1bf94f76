/*
 * Drives the news, ladder and trade-house screens end to end under Robolectric, against the
 * in-process game server whose store each test seeds or edits before opening a screen and reads
 * afterward to see what the app sent. Most tests start from the hall through fromHall, wait for a
 * list adapter to reach an expected row count, then tap rows or buttons and follow each started
 * intent with nextStarted and open. Paged lists end with one extra "more" row, so while paging
 * goes on the row count is one above the entries shown. Results of child screens are handed back
 * by hand with receiveResult, because the tests open every started activity themselves.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.AddTradeActivity;
import velvitix.onesixfun.activity.NewsActivity;
import velvitix.onesixfun.activity.NewsDetailsActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.RankActivity;
import velvitix.onesixfun.activity.TradeDetailActivity;
import velvitix.onesixfun.activity.TradeHouseActivity;
import velvitix.onesixfun.activity.TradeSelectItemActivity;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.view.TopBarView;

/**
 * Seeded data these tests rely on: the player is Tom, uid 2, with 10000 cash; uid 3 is Ann; the
 * store starts with three news items and two open trades.
 */
public class NewsTradeJobsTest extends AppTest {

	/** The text of row i as the list shows it. */
	private String row(ListView list, int i) {
		// Builds a fresh row view from the adapter with no view to reuse, so any row can be
		// checked whether or not it is on screen.
		return text(list.getAdapter().getView(i, null, list));
	}

	private void tapRow(ListView list, int i) {
		// A null view with the row index as both position and id is all the list's item-click
		// listener receives; waitFor then runs with a condition that holds at once, as the tests
		// do after their taps.
		list.performItemClick(null, i, i);
		waitFor(() -> true);
	}

	/** Taps the given row of the trade list and opens the trade it starts. */
	private TradeDetailActivity tradeAt(TradeHouseActivity house, int row) {
		ListView list = house.findViewById(R.id.auction_listview);
		tapRow(list, row);
		// The row tap starts the detail screen; the test opens that intent itself and waits for
		// the comment header text as the sign the trade has loaded.
		TradeDetailActivity detail = open(nextStarted(house));
		waitFor(() -> text(detail.getWindow().getDecorView()).contains("这个交易有"));
		return detail;
	}

	/** Opens the trade house from the hall and waits for its first page (rows include "more"). */
	private TradeHouseActivity tradeHouse(int rows) {
		// rows counts the first page's trades plus the trailing "more" row, e.g. 3 for the two
		// seeded trades.
		TradeHouseActivity house = open(fromHall(R.id.hall_btn_bourse));
		ListView list = house.findViewById(R.id.auction_listview);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return house;
	}

	@Test
	public void readNewsPageByPageToTheEnd() {
		// Ids 4 to 12 add nine items to the three seeded ones; with ten per page, newest first,
		// the first page is ids 12 down to 3 and the second holds ids 2 and 1.
		for (int id = 4; id <= 12; id++) { // 12 news: a full page of 10, then a short one
			Store.News n = new Store.News();
			n.id = id;
			n.uid = 1;
			n.title = "新闻" + id;
			n.text = "内容";
			n.time = Store.now();
			server.store.news.put(id, n);
		}
		// Renames seeded item 3 so the last row of the first page can be recognized.
		server.store.news.get(3).title = "Code of conduct";
		NewsActivity news = open(fromHall(R.id.hall_btn_news));
		ListView list = news.findViewById(R.id.news_listview);
		// 10 news rows plus "more".
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertTrue(row(list, 0).contains("新闻12"));
		assertTrue(row(list, 9).contains("Code of conduct"));
		tapRow(list, 10); // "more"
		// 12 news plus "more": row 10 is id 2, row 11 is id 1.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertTrue(row(list, 11).contains("欢迎来到16Fun"));
		// the page after the short one is empty: paging stops and the "more" row goes
		tapRow(list, 12);
		// The count drops by one because only the "more" row goes; no news is added.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertTrue(row(list, 11).contains("欢迎来到16Fun"));
	}

	@Test
	public void openNewsLikeCommentAndReply() {
		NewsActivity list = open(fromHall(R.id.hall_btn_news));
		ListView lv = list.findViewById(R.id.news_listview);
		// Three seeded news plus "more", newest first, so row 2 is news 1.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		tapRow(lv, 2);
		NewsDetailsActivity detail = open(nextStarted(list));
		TextView title = detail.findViewById(R.id.newsdetail_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("欢迎来到16Fun", title.getText().toString());
		assertTrue(text(detail.findViewById(R.id.newsdetail_listview)).contains("不错"));
		// The store's own object is held so later asserts see what the server recorded.
		Store.News n1 = server.store.news.get(1);

		tap(detail, R.id.newsdetail_geili);
		// The like button is gone straight after the tap, without waiting for the server.
		assertEquals(View.GONE, detail.findViewById(R.id.newsdetail_geili).getVisibility());
		TextView likes = detail.findViewById(R.id.newsdetail_geilitextview);
		// News 1 already has one like; Tom's makes two, and uid 2 is recorded among the likes.
		waitFor(() -> likes.getText().toString().startsWith("2个人"));
		assertTrue(n1.likes.contains(2));

		// an empty comment is refused
		tap(detail, R.id.newsdetail_button);
		// The comment panel is opened, then sent with the field still empty.
		tap(detail, R.id.newsdetail_sent_button);
		assertTrue(dialogText().contains("请填写新评论"));
		ShadowDialog.getLatestDialog().dismiss();

		type(detail, android.R.id.edit, "好消息");
		tap(detail, R.id.newsdetail_sent_button);
		waitFor(() -> "评论成功".equals(toast()));
		// Index 1 because Bob's seeded comment sits at index 0.
		assertEquals("好消息", n1.comments.get(1).text);
		assertEquals("2个人回复了这条消息", ((TextView) detail.findViewById(R.id.newsdetail_huifutextview)).getText().toString());

		// reply to Bob's comment: tap it, then its reply button
		tapText(tapText(detail, "不错"), "回复");
		type(detail, android.R.id.edit, "谢谢");
		tap(detail, R.id.newsdetail_sent_button);
		waitFor(() -> "回复成功".equals(toast()));
		// A reply is stored as an ordinary comment whose text carries the replied-to name in
		// braces ahead of the typed words.
		assertEquals("回复{Bob}:谢谢", n1.comments.get(2).text);
	}

	@Test
	public void viewWeeklyLadders() {
		// Gives Ann (uid 3) 800 collected rent so she appears on the landlord ladder.
		server.store.user(3).rentCollected = 800;
		RankActivity rank = open(fromHall(R.id.hall_btn_honourrank));
		View ladder = rank.findViewById(R.id.rank_view);
		waitFor(() -> text(ladder).contains("地点："));
		// The ladder first shown lists Tom at rank 1; each row reads rank, name, level and that
		// ladder's own figure, separated by bars.
		assertTrue(text(ladder).startsWith("1|Tom|Lvl:2|地点：4|"));
		// one's own row opens nothing
		tapText(rank, "Tom");
		assertNull(shadowOf(rank).peekNextStartedActivity());
		tap(rank, R.id.button_landlord);
		waitFor(() -> text(ladder).contains("房租："));
		assertTrue(text(ladder).contains("Ann|Lvl:4|房租："));
		tap(rank, R.id.button_investor);
		// Waits for the rent figure to vanish, the sign the investor ladder has replaced the
		// landlord one.
		waitFor(() -> !text(ladder).contains("房租："));
		// Ann leads the investor ladder with 3,000, printed with a thousands separator.
		assertTrue(text(ladder).startsWith("1|Ann|Lvl:4|升值：3,000|"));
		// a row opens that player's profile
		tap(rank, R.id.button_traveller);
		waitFor(() -> text(ladder).contains("Ann|"));
		tapText(rank, "Ann");
		assertEquals(UserDetailActivity.class.getName(), nextStarted(rank).getComponent().getClassName());
	}

	@Test
	public void browseTradesToTheEnd() {
		// Twenty trades by Ann on top of the two seeded ones make 22; a page holds 20, so the
		// first page is 20 rows plus "more".
		for (int k = 0; k < 20; k++) // 22 trades: a full page of 20, then a short one
			server.store.addTrade(3, 40001, 1, 100 + k, 24);
		TradeHouseActivity house = tradeHouse(21);
		ListView list = house.findViewById(R.id.auction_listview);
		// Newest first: row 0 is one of the trades just added, sold by Ann.
		assertTrue(row(list, 0).contains("砖头") && row(list, 0).contains("卖家：Ann"));
		tapRow(list, 20); // "more"
		// 22 trades plus "more"; rows 20 and 21 are the two seeded trades.
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertTrue(row(list, 20).contains("钢筋") && row(list, 20).contains("卖家：Bob"));
		// the page after the short one is empty: paging stops and the "more" row goes
		tapRow(list, 22);
		// The empty third page removes only the "more" row.
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertTrue(row(list, 21).contains("锤子"));
	}

	@Test
	public void searchTradesAndSeeOwn() {
		// A trade by Tom makes three trades, so the house shows four rows.
		server.store.addTrade(2, 50001, 1, 900, 12);
		TradeHouseActivity house = tradeHouse(4);
		ListView list = house.findViewById(R.id.auction_listview);
		tap(house, R.id.auction_search);
		Button ok = house.findViewById(R.id.auction_ok);
		// The search button stays unclickable until the item-name field has text.
		assertFalse(ok.isClickable()); // nothing typed yet
		type(house, R.id.auction_itemname, "钢筋");
		assertTrue(ok.isClickable());
		tap(house, R.id.auction_ok);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(row(list, 0).contains("钢筋") && row(list, 0).contains("卖家：Bob"));
		// After a search, the text1 label switches to the show-all wording, and the next tap on
		// search clears the filter.
		assertEquals("查看全部", ((TextView) house.findViewById(R.id.text1)).getText().toString());

		tap(house, R.id.auction_search); // back to all trades
		waitFor(() -> list.getAdapter().getCount() == 4);
		tap(house, R.id.auction_search);
		// auction_self filters to the player's own trades: Tom's one trade plus "more".
		tap(house, R.id.auction_self);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(row(list, 0).contains("卖家：Tom"));
	}

	@Test
	public void putAnItemUpForSale() {
		// Two seeded trades plus "more".
		TradeHouseActivity house = tradeHouse(3);
		tap(house, R.id.auction_trade);
		Intent toAdd = nextStarted(house);
		AddTradeActivity add = open(toAdd);
		// Submitting with no item picked is refused with a dialog.
		tap(add, R.id.auction_submit);
		assertTrue(dialogText().contains("请选择交易物品"));
		ShadowDialog.getLatestDialog().dismiss();

		// A non-default duration is chosen first so the reset after picking an item can be seen.
		tap(add, R.id.addauction_d48);
		tap(add, R.id.addauction_click);
		Intent toPick = nextStarted(add);
		TradeSelectItemActivity pick = open(toPick);
		ListView items = pick.findViewById(android.R.id.list);
		assertTrue(row(items, 0).contains("砖头"));
		tapRow(items, 0);
		// The item screen finishes itself on a row tap; its result reaches the add screen by hand
		// on the next line.
		assertTrue(pick.isFinishing());
		shadowOf(add).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("砖头", ((TextView) add.findViewById(R.id.auction_name)).getText().toString());
		// picking an item goes back to 12 hours, on screen too
		assertTrue(((RadioButton) add.findViewById(R.id.addauction_d12)).isChecked());
		assertEquals("交易所将收取保管费（售价2.5%）", text(add, R.id.text_info));
		// Raises the quantity from 1 to 2.
		tap(add, R.id.addauction_item_inc);
		assertEquals("2", ((TextView) add.findViewById(R.id.addauction_qty)).getText().toString());
		tap(add, R.id.addauction_d24);

		// a fee above one's cash is refused
		tap(add, R.id.addauction_ding);
		// addauction_ding opens a price input; the second tap on it confirms what was typed.
		type(add, android.R.id.edit, "300000");
		tap(add, R.id.addauction_ding);
		tap(add, R.id.auction_submit);
		assertTrue(dialogText().contains("现金不足扣除手续费"));
		ShadowDialog.getLatestDialog().dismiss();

		// a price below the item's value asks first; cancelling sends nothing
		tap(add, R.id.addauction_ding);
		type(add, android.R.id.edit, "30");
		tap(add, R.id.addauction_ding);
		tap(add, R.id.auction_submit);
		assertTrue(dialogText().contains("定价小于物品原来的价格"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		waitFor(() -> true);
		// Still only the two seeded trades: the cancelled confirm sent nothing.
		assertEquals(2, server.store.trades.size());

		tap(add, R.id.addauction_ding);
		type(add, android.R.id.edit, "2000");
		tap(add, R.id.addauction_ding);
		// The fee shown for a price of 2000 is 100, which is what later comes off Tom's cash:
		// 10000 − 100 = 9900.
		assertEquals("100", ((TextView) add.findViewById(R.id.addauction_finalprice)).getText().toString());
		tap(add, R.id.auction_submit);
		waitFor(() -> "交易成功".equals(toast()));
		// 1012 is the result code the trade house answers by reloading its list.
		assertEquals(1012, shadowOf(add).getResultCode());
		// The new trade gets id 3, after the two seeded ones.
		Store.Trade t = server.store.trades.get(3);
		assertEquals(2, t.seller);
		assertEquals(40001, t.itmNum);
		assertEquals(2, t.qty);
		assertEquals(2000, t.price);
		assertEquals(9900, server.store.user(2).cash);
		assertEquals(9900, app.user.getCash());
		// Local item 1 drops by the two put up for sale, leaving 1.
		assertEquals(1, new ItemService(app).getItem(1).Qty);

		shadowOf(house).receiveResult(toAdd, 1012, null);
		ListView list = house.findViewById(R.id.auction_listview);
		// Three trades plus "more"; Tom's new trade is listed first.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertTrue(row(list, 0).contains("卖家：Tom"));
	}

	@Test
	public void viewATrade() {
		// Row 1 is the older seeded trade, Ann's, which already has one comment.
		TradeDetailActivity detail = tradeAt(tradeHouse(3), 1);
		String shown = text(detail.getWindow().getDecorView());
		assertTrue(shown.contains("卖家：Ann"));
		assertTrue(shown.contains("锤子"));
		// Prices are shown with a thousands separator.
		assertTrue(shown.contains("1,500"));
		assertTrue(shown.contains("这个交易有1个评论"));
		assertTrue(shown.contains("便宜点？"));
		// Ann's trade offers the buy button to Tom, as he is not its seller.
		assertTrue(shown.contains("购买"));
	}

	@Test
	public void buyATrade() {
		TradeHouseActivity house = tradeHouse(3);
		// Row 0 is the newest seeded trade, trade 2.
		TradeDetailActivity detail = tradeAt(house, 0);
		// The detail screen's own intent is kept so its result can be handed to the trade house
		// afterward.
		Intent toDetail = detail.getIntent();
		tapText(detail, "购买");
		assertTrue(dialogText().contains("您是否真的要购买这些物品？"));
		tapInDialog(R.id.dialog_confirm);
		waitFor(() -> "购买成功".equals(toast()));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Store.Trade t = server.store.trades.get(2);
		// Status 1 marks a bought trade, with Tom as buyer; its price of 300 shows in 10000 − 300
		// = 9700.
		assertEquals(1, t.status);
		assertEquals(2, t.buyer);
		assertEquals(9700, server.store.user(2).cash);
		assertEquals(9700, app.user.getCash());
		// Tom's local count of item 2 rises to 3 from the purchase.
		assertEquals(3, new ItemService(app).getItem(2).Qty);

		shadowOf(house).receiveResult(toDetail, Activity.RESULT_OK, null);
		ListView list = house.findViewById(R.id.auction_listview);
		// On RESULT_OK the house drops the bought trade at once, with no wait: one trade plus
		// "more".
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("卖家：Ann"));
	}

	@Test
	public void buyWithTooLittleCashIsRefused() {
		// 200 cash is below the 300 the trade costs.
		server.store.user(2).cash = 200;
		TradeDetailActivity detail = tradeAt(tradeHouse(3), 0);
		tapText(detail, "购买");
		tapInDialog(R.id.dialog_confirm);
		assertTrue(dialogText().contains("您的现金不足,不能购买"));
		// Status 0: the trade is still open.
		assertEquals(0, server.store.trades.get(2).status);
	}

	@Test
	public void buyATradeThatIsGone() {
		TradeHouseActivity house = tradeHouse(3);
		// The trade is deleted on the server after the list loaded, so its row is still there to
		// tap.
		server.store.trades.remove(2);
		tapRow(house.findViewById(R.id.auction_listview), 0);
		TradeDetailActivity detail = open(nextStarted(house));
		// Opening a trade that no longer exists brings up a dialog, dismissed before trying to
		// buy.
		waitFor(() -> dialogText().length() > 0);
		latestDialog().dismiss();
		tapText(detail, "购买");
		tapInDialog(R.id.dialog_confirm);
		// The failed buy leaves the screen open and Tom's cash untouched.
		assertFalse(detail.isFinishing());
		assertEquals(10000, server.store.user(2).cash);
	}

	@Test
	public void cancelOwnTrade() {
		// Tom's own trade is the newest, row 0 of four rows.
		server.store.addTrade(2, 50001, 1, 900, 12);
		TradeDetailActivity detail = tradeAt(tradeHouse(4), 0);
		// No buy button is offered on one's own trade.
		assertFalse(text(detail.getWindow().getDecorView()).contains("购买"));
		// the top bar's right-hand button (delete) is the last button it holds
		ViewGroup bar = find(detail.getWindow().getDecorView(), TopBarView.class);
		View delete = null;
		// Keeps overwriting, so the last Button child wins.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof Button)
				delete = bar.getChildAt(i);
		delete.performClick();
		waitFor(() -> true);
		assertTrue(dialogText().contains("您是否真的要取消这个交易？"));
		tapInDialog(R.id.dialog_confirm);
		waitFor(() -> "取消交易成功".equals(toast()));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Status 2 marks a cancelled trade.
		assertEquals(2, server.store.trades.get(3).status);
		Store.Mail back = null;
		// The last mail in the map's iteration order is taken as the one just sent; it returns the
		// item to Tom.
		for (Store.Mail m : server.store.mails.values())
			back = m;
		assertEquals(2, back.to);
		assertEquals(50001, back.attaches.get(0).itmNum);
	}

	@Test
	public void commentOnTradeAndReply() {
		// Ann's trade, trade 1, with its one seeded comment.
		TradeDetailActivity detail = tradeAt(tradeHouse(3), 1);
		View shown = detail.getWindow().getDecorView();
		Store.Trade t = server.store.trades.get(1);
		// The comment panel opens and an empty send is refused.
		tapText(detail, "评论");
		tapText(detail, "发送评论");
		assertTrue(dialogText().contains("请填写评论内容"));
		ShadowDialog.getLatestDialog().dismiss();

		// The panel's only EditText serves for both the comment and the reply.
		EditText edit = find(shown, EditText.class);
		edit.setText("1200卖吗");
		// This send is still out when the panel is reopened and sent again, so the second send
		// gives the waiting dialog rather than a second comment.
		withText(shown, "发送评论").performClick();
		// a second send before the first one is back
		withText(shown, "评论").performClick();
		withText(shown, "发送评论").performClick();
		assertTrue(dialogText().contains("正在发送评论,请耐心等待"));
		// Only one new comment is stored, at index 1.
		waitFor(() -> text(shown).contains("这个交易有2条评论"));
		assertEquals("1200卖吗", t.comments.get(1).text);

		tapText(tapText(detail, "便宜点？"), "回复");
		edit.setText("不行");
		// The text field's grandparent is the panel, so the search for the send button stays
		// inside it.
		View panel = (View) edit.getParent().getParent();
		withText(panel, "评论").performClick();
		waitFor(() -> text(shown).contains("这个交易有3个评论"));
		assertEquals("回复{Bob}:不行", t.comments.get(2).text);
		// The stored braces form is shown on screen as a sentence naming the replied-to player.
		assertTrue(text(shown).contains("回复Bob说:不行"));
	}
}
