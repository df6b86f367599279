package com.vellaza.activity.space.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.space.myprofile.bookvoucher.BookVoucherActivity;
import com.vellaza.activity.space.myprofile.consume.ConsumeRecordActivity;
import com.vellaza.activity.space.myprofile.consume.ConsumeRecordInfoActivity;
import com.vellaza.activity.space.myprofile.learncoin.LearnCoinActivity;
import com.vellaza.activity.space.myprofile.recharge.BookRechargeActivity;
import com.vellaza.activity.space.myprofile.recharge.RechargeRecordActivity;
import com.vellaza.activity.space.myprofile.recharge.RechargeRecordInfoActivity;
import com.vellaza.activity.space.myprofile.recharge.RechargeResultActivity;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.After;
import org.junit.Test;

/** The account (MyProfile, a row of the person space): coins, recharges, records and vouchers. */
public class WalletTest extends AppTestCase {

	private final String unpaid = PayTask.resultStatusForTests;

	@After
	public void alipayUnpaidAgain() {
		PayTask.resultStatusForTests = unpaid;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(AbsListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void tapRow(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
	}

	private MainActivity home;

	/** A row of the account screen, opened from the person space (the home screen's fourth tab). */
	private <T extends Activity> T fromAccount(int row, Class<T> screen) {
		if (home == null) {
			home = signIn(STUDENT, PASSWORD);
			click(home, R.id.rbFour);
		}
		click(home, R.id.person_space_profile_row);
		MyProfile account = follow(home, MyProfile.class);
		click(account, row);
		return follow(account, screen);
	}

	/** Recharges through the recharge screen (amount typed, or a grid cell when amount is null) up to the result screen. */
	private static RechargeResultActivity recharge(LearnCoinActivity coin, String amount, int cell) {
		click(coin, R.id.learn_coin_recharge_btn);
		BookRechargeActivity page = follow(coin, BookRechargeActivity.class);
		if (amount != null) {
			type(page, R.id.recharge_num_view, amount);
		} else {
			tapRow((AbsListView) page.findViewById(R.id.recharge_gridview), cell);
		}
		click(page, R.id.recharge_botton_submit);
		RechargeResultActivity result = follow(page, RechargeResultActivity.class);
		assertTrue(page.isFinishing());
		shadowOf(coin).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
		return result;
	}

	@Test
	public void aPaidRechargeShowsInTheBalanceAndTheRechargeList() {
		LearnCoinActivity coin = fromAccount(R.id.my_profile_learn_coin, LearnCoinActivity.class);
		waitFor("balance", () -> "0 学币".equals(text(coin, R.id.learn_coin_account_num)));
		waitFor("no recharges yet", () -> coin.findViewById(R.id.record_empty).getVisibility() == View.VISIBLE);

		PayTask.resultStatusForTests = "9000";
		RechargeResultActivity result = recharge(coin, null, 1);
		waitFor("paid", () -> "充值成功".equals(text(result, R.id.recharge_result_msg)));
		waitFor("new balance", () -> "20 学币".equals(text(coin, R.id.learn_coin_account_num)));

		LearnCoinActivity again = fromAccount(R.id.my_profile_learn_coin, LearnCoinActivity.class);
		waitFor("recharge list", () -> rows(again, R.id.learn_coin_record_list) == 1);
		ListView list = (ListView) again.findViewById(R.id.learn_coin_record_list);
		assertEquals("20 元", rowText(list, 0, R.id.recharge_record_datarow_money));
		assertEquals("支付宝充值", rowText(list, 0, R.id.recharge_record_datarow_style));
		assertEquals("支付成功", rowText(list, 0, R.id.recharge_record_datarow_status));
	}

	@Test
	public void anUnpaidRechargeShowsItsResultAndLeavesTheBalance() {
		LearnCoinActivity coin = fromAccount(R.id.my_profile_learn_coin, LearnCoinActivity.class);
		RechargeResultActivity result = recharge(coin, "10", 0);
		waitFor("result", () -> "充值已取消".equals(text(result, R.id.recharge_result_msg)));
		waitFor("balance", () -> "0 学币".equals(text(coin, R.id.learn_coin_account_num)));
		assertEquals("0", State.s(server.state().find("users", "userID", "1"), "money"));

		click(result, R.id.recharge_result_viewinfo);
		RechargeRecordInfoActivity info = follow(result, RechargeRecordInfoActivity.class);
		waitFor("order", () -> "取消支付".equals(text(info, R.id.recharge_record_info_status)));
		assertEquals("10 元", text(info, R.id.recharge_record_info_money));
		assertEquals(result.getIntent().getStringExtra("orderID"), text(info, R.id.recharge_record_info_no));
	}

	@Test
	public void rechargeRecordsFollowTheStatusFilterAndOpenTheirDetail() {
		LearnCoinActivity coin = fromAccount(R.id.my_profile_learn_coin, LearnCoinActivity.class);
		RechargeResultActivity unpaidResult = recharge(coin, "10", 0);
		waitFor("unpaid", () -> "充值已取消".equals(text(unpaidResult, R.id.recharge_result_msg)));
		PayTask.resultStatusForTests = "9000";
		RechargeResultActivity paidResult = recharge(coin, "50", 0);
		waitFor("paid", () -> "充值成功".equals(text(paidResult, R.id.recharge_result_msg)));

		RechargeRecordActivity records = fromAccount(R.id.my_profile_recharge_record, RechargeRecordActivity.class);
		waitFor("all records", () -> rows(records, R.id.record_record_list) == 2);
		records.getActionBar().setSelectedNavigationItem(2);
		waitFor("paid records", () -> rows(records, R.id.record_record_list) == 1);
		ListView list = (ListView) records.findViewById(R.id.record_record_list);
		assertEquals("50 元", rowText(list, 0, R.id.recharge_record_datarow_money));
		records.getActionBar().setSelectedNavigationItem(1);
		waitFor("unpaid records", () -> rows(records, R.id.record_record_list) == 1
				&& "10 元".equals(rowText(list, 0, R.id.recharge_record_datarow_money)));

		records.getActionBar().setSelectedNavigationItem(2);
		waitFor("paid records", () -> "50 元".equals(rowText(list, 0, R.id.recharge_record_datarow_money)));
		tapRow(list, 0);
		RechargeRecordInfoActivity info = follow(records, RechargeRecordInfoActivity.class);
		waitFor("detail", () -> "支付成功".equals(text(info, R.id.recharge_record_info_status)));
		assertEquals("ali" + text(info, R.id.recharge_record_info_no), text(info, R.id.recharge_record_info_payid));
	}

	/** An order of the shop (BookApi's orders table) for the student. */
	private static void order(String poNumber, String status, String money) {
		JsonObject o = new JsonObject();
		o.addProperty("poNumber", poNumber);
		o.addProperty("userID", "1");
		o.addProperty("bookID", "102");
		o.addProperty("chapterID", "");
		o.addProperty("type", "book");
		o.addProperty("mode", "1");
		o.addProperty("payMode", "1");
		o.addProperty("payMoney", money);
		o.addProperty("orderName", "小学语文三年级(上)");
		o.addProperty("status", status);
		o.addProperty("clientStatus", "");
		o.addProperty("thirdpartyPo", "");
		o.addProperty("createDate", "2015-06-01 10:00:00");
		server.state().table("orders").add(o);
	}

	@Test
	public void consumptionRecordsListPaidOrdersAndOpenTheirDetail() {
		// the student paid 20 coins for a book and left another order unpaid; 10 coins are left
		order("7", "2", "20");
		order("8", "1", "20");
		server.state().find("users", "userID", "1").addProperty("money", "10");
		ConsumeRecordActivity records = fromAccount(R.id.my_profile_consume_record, ConsumeRecordActivity.class);
		waitFor("records", () -> rows(records, R.id.consume_record_list) == 1);
		ListView list = (ListView) records.findViewById(R.id.consume_record_list);
		assertEquals("小学语文三年级(上)", rowText(list, 0, R.id.consume_record_datarow_name));
		assertEquals("20 学币", rowText(list, 0, R.id.consume_record_datarow_price));

		tapRow(list, 0);
		ConsumeRecordInfoActivity info = follow(records, ConsumeRecordInfoActivity.class);
		assertEquals("7", text(info, R.id.consume_record_info_no));
		assertEquals("小学语文三年级(上)", text(info, R.id.consume_record_info_name));
		assertEquals("2015-06-01 10:00:00", text(info, R.id.consume_record_info_date));
		assertEquals("10 学币", text(info, R.id.consume_record_info_surplus_price));
	}

	@Test
	public void withoutVouchersAnUnknownCodeGetsTheServicesMessage() {
		BookVoucherActivity vouchers = fromAccount(R.id.my_profile_book_voucher, BookVoucherActivity.class);
		waitFor("empty list", () -> vouchers.findViewById(R.id.book_voucher_empty).getVisibility() == View.VISIBLE);

		click(vouchers, R.id.book_voucher_btn);
		waitForToast("书券编码不能为空.");
		type(vouchers, R.id.book_voucher_code, "NO-SUCH-CODE");
		click(vouchers, R.id.book_voucher_btn);
		waitForToast("书券不存在或已被使用.");
		assertEquals("NO-SUCH-CODE", text(vouchers, R.id.book_voucher_code));
	}

	@Test
	public void aCodeTheSiteIssuedIsRedeemedIntoTheList() {
		JsonObject v = new JsonObject();
		v.addProperty("voucherCode", "VZ2015");
		v.addProperty("voucherName", "开学书券");
		v.addProperty("siteID", "vellaza");
		v.addProperty("type", "1");
		v.addProperty("bookIDs", "");
		v.addProperty("validDate", "2099-12-31");
		v.addProperty("userID", "");
		server.state().table("vouchers").add(v);
		BookVoucherActivity vouchers = fromAccount(R.id.my_profile_book_voucher, BookVoucherActivity.class);
		type(vouchers, R.id.book_voucher_code, "VZ2015");
		click(vouchers, R.id.book_voucher_btn);
		waitForToast("兑换图书成功");
		waitFor("voucher listed", () -> rows(vouchers, R.id.book_voucher_list) == 1);
		ListView list = (ListView) vouchers.findViewById(R.id.book_voucher_list);
		assertEquals("全站通用\n开学书券", rowText(list, 0, R.id.book_voucher_datarow_desc));
		assertEquals("", text(vouchers, R.id.book_voucher_code));
	}
}
