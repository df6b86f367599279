/*
 * Drives the student's account screens end to end: the coin balance and recharge list, recharges
 * cancelled or paid through Alipay, recharge and consumption records with their detail screens,
 * and voucher redemption. Each test seeds server rows (recharges, orders, vouchers, coins) before
 * its screen opens, then reaches that screen through fromAccount, which signs in on the fourth
 * home tab and follows the profile row. Checks wait on visible text or on the rows a list shows,
 * and rowText then reads one field of a row from a freshly built adapter view.
 */
package com.vellaza.activity.space.myprofile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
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

import org.junit.Test;

/** The account (MyProfile, a row of the person space): coins, recharges, records and vouchers. */
public class WalletTest extends AppTestCase {

	/**
	 * Builds the row at position anew from the adapter, with no view to reuse, so a row can be
	 * read even when the list has not laid it out; id picks the text field inside that row.
	 */
	private static String rowText(AbsListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** The rows a list shows, 0 while it is hidden. */
	private static int shown(ListView list) {
		// Checking visibility first keeps a hidden list that still has an adapter from counting,
		// so a wait on a row count passes only once the list is displayed.
		return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
	}

	/** A row of the account screen, opened from the person space (the home screen's fourth tab). */
	private <T extends Activity> T fromAccount(int row, Class<T> screen) {
		MainActivity home = signIn(STUDENT, R.id.rbFour);
		// The profile row of the space opens MyProfile, and the given row of MyProfile opens the
		// wanted screen.
		return follow(follow(home, R.id.person_space_profile_row, MyProfile.class), row, screen);
	}

	/** The student's recharges: 10 yuan cancelled in Alipay, then 50 paid; 50 coins. */
	private static void recharges() {
		// The first recharge has no third-party order number, clientStatus 6001 and a balance of 0
		// after it; the second carries an Alipay order number and a balance of 50.
		seed("recharges", "{\"seq\": \"1\", \"poNumber\": \"201503010001\", \"userID\": \"1\", \"rechargeMoney\": \"10\", \"rechargeMode\": \"1\","
				+ " \"status\": \"1\", \"clientStatus\": \"6001\", \"thirdpartyPo\": \"\", \"nowMoney\": \"0\", \"createDate\": \"2015-03-01 09:00:00\"}");
		seed("recharges", "{\"seq\": \"2\", \"poNumber\": \"201503020002\", \"userID\": \"1\", \"rechargeMoney\": \"50\", \"rechargeMode\": \"1\","
				+ " \"status\": \"3\", \"clientStatus\": \"9000\", \"thirdpartyPo\": \"ali201503020002\", \"nowMoney\": \"50\", \"createDate\": \"2015-03-02 09:00:00\"}");
		// The user's coin balance is set apart from the recharge rows, to match the 50 paid.
		coins("50");
	}

	/**
	 * Recharges from the coin screen (an amount typed, or a cell of the grid when amount is null)
	 * until the result screen shows this message; then back on the coin screen.
	 */
	private static void recharge(LearnCoinActivity coin, String amount, int cell, String message) {
		BookRechargeActivity page = follow(coin, R.id.learn_coin_recharge_btn, BookRechargeActivity.class);
		// A typed amount wins and cell is then ignored; only when amount is null is the grid cell
		// at that index tapped.
		if (amount != null) {
			type(page, R.id.recharge_num_view, amount);
		} else {
			tapRow((AbsListView) page.findViewById(R.id.recharge_gridview), cell);
		}
		click(page, R.id.recharge_botton_submit);
		// The submit leads to the result screen whether the payment was paid or cancelled.
		RechargeResultActivity result = follow(page, RechargeResultActivity.class);
		// Only this message tells a cancelled payment from a paid one, as both reach the same
		// result screen.
		waitFor(message, () -> message.equals(text(result, R.id.recharge_result_msg)));
		// Hands the recharge page's result back to the coin screen, which the balance and list
		// checks after a recharge then read.
		returnResult(coin, page);
	}

	@Test
	public void theCoinScreenShowsTheBalanceAndTheRecharges() {
		recharges();
		LearnCoinActivity coin = fromAccount(R.id.my_profile_learn_coin, LearnCoinActivity.class);
		ListView list = (ListView) coin.findViewById(R.id.learn_coin_record_list);
		// Waits for both the balance and the two seeded recharges before reading row 0.
		waitFor("balance and recharges", () -> "50 学币".equals(text(coin, R.id.learn_coin_account_num)) && shown(list) == 2);
		// Row 0 is the 50-yuan recharge, the later of the two seeded, so the list runs newest
		// first.
		assertEquals("50 元", rowText(list, 0, R.id.recharge_record_datarow_money));
		assertEquals("支付宝充值", rowText(list, 0, R.id.recharge_record_datarow_style));
		assertEquals("支付成功", rowText(list, 0, R.id.recharge_record_datarow_status));
	}

	@Test
	public void anUnpaidRechargeLeavesTheBalanceAndAPaidOneRaisesIt() {
		LearnCoinActivity coin = fromAccount(R.id.my_profile_learn_coin, LearnCoinActivity.class);
		// With nothing seeded the balance reads 0 and the empty view is shown.
		waitFor("no recharges yet", () -> "0 学币".equals(text(coin, R.id.learn_coin_account_num))
				&& coin.findViewById(R.id.record_empty).getVisibility() == View.VISIBLE);
		// Before resultStatusForTests is set, the recharge ends with the cancelled message and the
		// user's money on the server stays 0.
		recharge(coin, "10", 0, "充值已取消");
		assertEquals("0", State.s(row("users", "userID", "1"), "money"));

		// 9000 is the clientStatus the paid seeded recharge carries; from here on the payment
		// succeeds.
		PayTask.resultStatusForTests = "9000";
		// Grid cell 1 this time; the balance going from 0 to 20 shows that cell is the 20-yuan
		// choice.
		recharge(coin, null, 1, "充值成功");
		waitFor("new balance", () -> "20 学币".equals(text(coin, R.id.learn_coin_account_num)));
		ListView list = (ListView) coin.findViewById(R.id.learn_coin_record_list);
		waitFor("both recharges listed", () -> shown(list) == 2);
		// Row 0 is the new 20-yuan recharge, listed above the cancelled 10.
		assertEquals("20 元", rowText(list, 0, R.id.recharge_record_datarow_money));
	}

	@Test
	public void rechargeRecordsFollowTheStatusFilterAndOpenTheirDetail() {
		recharges();
		RechargeRecordActivity records = fromAccount(R.id.my_profile_recharge_record, RechargeRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.record_record_list);
		waitFor("all records", () -> shown(list) == 2);
		// Navigation item 1 keeps only the unpaid 10-yuan recharge and item 2 only the paid
		// 50-yuan one; the full list of two was awaited above.
		records.getActionBar().setSelectedNavigationItem(1);
		waitFor("unpaid records", () -> shown(list) == 1 && "10 元".equals(rowText(list, 0, R.id.recharge_record_datarow_money)));
		records.getActionBar().setSelectedNavigationItem(2);
		waitFor("paid records", () -> shown(list) == 1 && "50 元".equals(rowText(list, 0, R.id.recharge_record_datarow_money)));

		// After the paid filter the only row is the 50-yuan recharge, so its detail shows the
		// success status and its Alipay order number.
		tapRow(list, 0);
		RechargeRecordInfoActivity info = follow(records, RechargeRecordInfoActivity.class);
		waitFor("detail", () -> "支付成功".equals(text(info, R.id.recharge_record_info_status)));
		assertEquals("ali201503020002", text(info, R.id.recharge_record_info_payid));
	}

	@Test
	public void aRechargeWithoutAnAlipayResultOpensItsDetail() {
		// The same unpaid recharge as in recharges(), but with an empty clientStatus.
		seed("recharges", "{\"seq\": \"1\", \"poNumber\": \"201503010001\", \"userID\": \"1\", \"rechargeMoney\": \"10\", \"rechargeMode\": \"1\","
				+ " \"status\": \"1\", \"clientStatus\": \"\", \"thirdpartyPo\": \"\", \"nowMoney\": \"0\", \"createDate\": \"2015-03-01 09:00:00\"}");
		RechargeRecordActivity records = fromAccount(R.id.my_profile_recharge_record, RechargeRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.record_record_list);
		waitFor("the record", () -> shown(list) == 1);
		tapRow(list, 0);
		RechargeRecordInfoActivity info = follow(records, RechargeRecordInfoActivity.class);
		// A recharge with no client result still opens its detail, shown with the payment-error
		// status.
		waitFor("detail", () -> "支付异常".equals(text(info, R.id.recharge_record_info_status)));
	}

	/** An order of the shop for the student. */
	private static void order(String poNumber, String status) {
		// Every order is the same 20-coin book for user 1; only the order number and status vary.
		seed("orders", "{\"poNumber\": \"" + poNumber + "\", \"userID\": \"1\", \"bookID\": \"102\","
				+ " \"mode\": \"1\", \"payMode\": \"1\", \"payMoney\": \"20\", \"orderName\": \"小学语文三年级(上)\", \"status\": \"" + status + "\","
				+ " \"clientStatus\": \"\", \"thirdpartyPo\": \"\", \"createDate\": \"2015-06-01 10:00:00\"}");
	}

	@Test
	public void consumptionRecordsListPaidOrdersAndOpenTheirDetail() {
		// the student paid 20 coins for a book and left another order unpaid; 10 coins are left
		order("7", "2");
		order("8", "1");
		coins("10");
		ConsumeRecordActivity records = fromAccount(R.id.my_profile_consume_record, ConsumeRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.consume_record_list);
		// One row only: order 8, status 1, is not listed as a consumption.
		waitFor("records", () -> shown(list) == 1);
		assertEquals("小学语文三年级(上)", rowText(list, 0, R.id.consume_record_datarow_name));
		assertEquals("20 学币", rowText(list, 0, R.id.consume_record_datarow_price));

		tapRow(list, 0);
		ConsumeRecordInfoActivity info = follow(records, ConsumeRecordInfoActivity.class);
		// The detail's number is the order's poNumber, and the balance left is the 10 coins set
		// above.
		assertEquals("7", text(info, R.id.consume_record_info_no));
		assertEquals("2015-06-01 10:00:00", text(info, R.id.consume_record_info_date));
		assertEquals("10 学币", text(info, R.id.consume_record_info_surplus_price));
	}

	@Test
	public void aBlankOrUnknownCodeIsRefusedAndACodeTheSiteIssuedIsRedeemedIntoTheList() {
		// The voucher whose code VZ2015 is redeemed last; the two codes tried before it do not
		// match it.
		seed("vouchers", "{\"voucherCode\": \"VZ2015\", \"voucherName\": \"开学书券\", \"siteID\": \"vellaza\", \"type\": \"1\", \"bookIDs\": \"\","
				+ " \"validDate\": \"2099-12-31\", \"userID\": \"\"}");
		BookVoucherActivity vouchers = fromAccount(R.id.my_profile_book_voucher, BookVoucherActivity.class);
		waitFor("empty list", () -> vouchers.findViewById(R.id.book_voucher_empty).getVisibility() == View.VISIBLE);
		click(vouchers, R.id.book_voucher_btn);
		// An empty code is refused with a toast and the list stays empty.
		waitForToast("书券编码不能为空.");
		type(vouchers, R.id.book_voucher_code, "NO-SUCH-CODE");
		click(vouchers, R.id.book_voucher_btn);
		waitForToast("书券不存在或已被使用.");
		// A refused code stays in the field.
		assertEquals("NO-SUCH-CODE", text(vouchers, R.id.book_voucher_code));

		type(vouchers, R.id.book_voucher_code, "VZ2015");
		click(vouchers, R.id.book_voucher_btn);
		waitForToast("兑换图书成功");
		ListView list = (ListView) vouchers.findViewById(R.id.book_voucher_list);
		waitFor("voucher listed", () -> shown(list) == 1);
		// The row text puts a scope label above the voucher's name, split by a newline.
		assertEquals("全站通用\n开学书券", rowText(list, 0, R.id.book_voucher_datarow_desc));
		// A successful redemption clears the code field, unlike a refusal.
		assertEquals("", text(vouchers, R.id.book_voucher_code));
	}
}
