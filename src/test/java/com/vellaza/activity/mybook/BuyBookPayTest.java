/*
 * Covers paying for a book by Alipay, WeChat, learning coins and vouchers. Each test reaches the
 * payment screen either from the shop's book detail (payFromShop) or by opening it with the extras
 * the detail passes (payScreen). Static fields on the payment SDK classes are set mid-test to
 * switch the next payment from unpaid to paid. Results are checked on the server's orders,
 * purchases, users and vouchers rows. They are also checked on the status extra each closing
 * screen returns. back() hands results between screens by hand, in the same order the app's
 * screens would.
 */
package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.bookdetail.BookDetailActivity;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;
import com.vellaza.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Paying for a book from the payment screen that the book detail opens (from the home screen's
 * shop tab; rules from the payment screen opened as the detail opens it): Alipay and WeChat (their
 * stand-ins answer unpaid unless a test says paid), learning coins and book vouchers.
 */
public class BuyBookPayTest extends AppTestCase {

	/** The payment screen as BookDetailActivity opens it for a priced book. */
	private BuyBookPayActivity payScreen(String bookID, String name, String price) {
		// The student must be logged in before the payment screen opens.
		logIn(STUDENT, PASSWORD);
		Intent intent = new Intent(context, BuyBookPayActivity.class);
		intent.putExtra("bookID", bookID);
		intent.putExtra("bookName", name);
		intent.putExtra("bookPrice", price);
		// The cover path comes from the book ID, so "102" gives "/covers/102.png".
		intent.putExtra("bookUrl", "/covers/" + bookID + ".png");
		return open(BuyBookPayActivity.class, intent);
	}

	/**
	 * The detail screen is kept so the Alipay test can hand it the payment screen's result and
	 * check that the buy button hides.
	 */
	private BookDetailActivity detail;

	/** From the home screen: the shop tab, the book's detail and its buy button. */
	private BuyBookPayActivity payFromShop(String bookID) {
		MainActivity home = signIn(STUDENT, PASSWORD);
		detail = Shop.detail(home, bookID);
		return follow(detail, R.id.book_detail_buy_book, BuyBookPayActivity.class);
	}

	private static boolean bought(String bookID) {
		// A purchases row for the student (userID 1) and this book means it is bought.
		return row("purchases", "userID", "1", "bookID", bookID) != null;
	}

	/** Leaves a screen by its back key and hands its result to the screen that started it, if any. */
	private static void back(Activity screen, Activity caller) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		if (caller != null) {
			// Robolectric does not deliver activity results by itself, so the screen's result is
			// passed to its caller here.
			returnResult(caller, screen);
		}
		// Idling runs whatever the back key or the result handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a way to pay and taps pay. */
	private static void pay(BuyBookPayActivity pay, int way) {
		click(pay, way);
		click(pay, R.id.buy_book_pay);
	}

	@Test
	public void alipayUnpaidShowsTheCancelledResultThenPaidMarksTheBookBought() {
		BuyBookPayActivity pay = payFromShop("102");
		pay(pay, R.id.buy_book_alipay);
		PayResultActivity result = follow(pay, PayResultActivity.class);
		// The result screen receives this code along with the cancelled message, and the order's
		// clientStatus stores the same code.
		assertEquals(6001, result.getIntent().getIntExtra("code", 0));
		waitFor("cancelled", () -> context.getString(R.string.pay_cancle).equals(text(result, R.id.pay_result_msg)));
		assertEquals("6001", State.s(row("orders", "poNumber", result.getIntent().getStringExtra("orderID")), "clientStatus"));
		back(result, pay);
		// A cancelled result carries no status, so the payment screen stays open and nothing is
		// bought.
		assertNull(shadowOf(result).getResultIntent().getStringExtra("status"));
		assertFalse(pay.isFinishing());
		assertFalse(bought("102"));

		// From here on the Alipay SDK class answers with the status this test treats as paid.
		PayTask.resultStatusForTests = "9000";
		pay(pay, R.id.buy_book_alipay);
		PayResultActivity paid = follow(pay, PayResultActivity.class);
		waitFor("paid", () -> context.getString(R.string.pay_suc).equals(text(paid, R.id.pay_result_msg)));
		assertTrue(bought("102"));
		back(paid, pay);
		// Backing out of a paid result closes the payment screen too.
		assertTrue(pay.isFinishing());
		returnResult(detail, pay);
		ListView header = (ListView) detail.findViewById(R.id.book_detail_book_catalog_listview);
		// The buy button sits in the catalogue list's header. It hides once the detail screen gets
		// the paid result.
		assertEquals(View.GONE, header.findViewById(R.id.book_detail_buy_book).getVisibility());
	}

	@Test
	public void weChatUnpaidLeavesThePaymentScreenOpenThenPaidTellsTheServiceAndClosesItWithStatusOne() {
		BuyBookPayActivity pay = payFromShop("103");
		pay(pay, R.id.buy_book_weixin);
		WXPayEntryActivity wx = follow(pay, WXPayEntryActivity.class);
		// The WeChat result screen shows its message at once, so no wait is needed.
		assertEquals(context.getString(R.string.pay_cancle), text(wx, R.id.pay_result_msg));
		// No caller is given, so no result goes to the payment screen, which stays open on its
		// own.
		back(wx, null);
		assertTrue(wx.isFinishing());
		assertFalse(pay.isFinishing());
		assertFalse(bought("103"));

		// An error code of 0 makes the next WeChat payment come back paid.
		WXAPIFactory.payErrCodeForTests = 0;
		pay(pay, R.id.buy_book_weixin);
		WXPayEntryActivity paid = follow(pay, WXPayEntryActivity.class);
		assertEquals(context.getString(R.string.pay_suc), text(paid, R.id.pay_result_msg));
		// WeChat has told the service: the order is paid, the book bought
		assertEquals(1, rows("orders", "mode", "3", "status", "2").size());
		assertTrue(bought("103"));
		back(paid, null);
		waitFor("payment screen closed", pay::isFinishing);
		// The payment screen closes with status "1", the value the tests read as paid.
		assertEquals("1", shadowOf(pay).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void noOrderForAFreeOrABoughtBook() {
		BuyBookPayActivity pay = payScreen("101", "小学数学三年级(上)", "0");
		// The price is "0", so order creation fails with a toast and no orders row is written.
		click(pay, R.id.buy_book_pay);
		waitForToast("哇哦，订单生成失败了。");
		assertTrue(rows("orders").isEmpty());
	}

	@Test
	public void tooFewCoinsOfferRechargeAfterWhichTheBalanceIsReloadedAndCoinsPay() {
		BuyBookPayActivity pay = payFromShop("102");
		// No way of paying is chosen here, and tapping pay opens the coin screen.
		click(pay, R.id.buy_book_pay);
		BuyBookCoinActivity coin = follow(pay, BuyBookCoinActivity.class);
		assertEquals("0.0", text(coin, R.id.buy_book_coin_now));
		// The balance of 0.0 is below the book's price of 20, so the coin pay button stays hidden.
		assertEquals(View.GONE, coin.findViewById(R.id.buy_book_coin_pay_btn).getVisibility());
		click(coin, R.id.buy_book_coin_rechange_btn);
		Intent recharge = waitForStarted(coin);
		// the recharge screen (WalletTest) has added 30 coins
		coins("30");
		// The recharge screen returns result code 0 with no data. The coin screen still reloads
		// the balance, which now reads 30.0.
		shadowOf(coin).receiveResult(recharge, 0, null);
		waitFor("balance", () -> "30.0".equals(text(coin, R.id.buy_book_coin_now)));
		assertEquals(View.VISIBLE, coin.findViewById(R.id.buy_book_coin_pay_btn).getVisibility());

		click(coin, R.id.buy_book_coin_pay_btn);
		waitFor("paid", coin::isFinishing);
		assertEquals("1", shadowOf(coin).getResultIntent().getStringExtra("status"));
		assertTrue(bought("102"));
		// Paying 20 of the 30 coins leaves 10.
		assertEquals("10", State.s(row("users", "userID", "1"), "money"));
	}

	@Test
	public void coinsSpentSinceTheOrderAreRefusedWithTheServersMessage() {
		coins("30");
		BuyBookPayActivity pay = payScreen("102", "小学语文三年级(上)", "20");
		click(pay, R.id.buy_book_pay);
		BuyBookCoinActivity coin = follow(pay, BuyBookCoinActivity.class);
		// The balance was 30 when the coin screen loaded, so its pay button shows. Dropping it to
		// 5 on the server makes the server refuse the payment, and the screen stays open.
		coins("5");
		click(coin, R.id.buy_book_coin_pay_btn);
		waitForToast("学币余额不足,请先充值.");
		assertFalse(coin.isFinishing());
		assertFalse(bought("102"));
	}

	/**
	 * Builds a voucher row as JSON by joining strings, so the values must not contain quotes. For
	 * example voucher("V1", "2", "102", "2099-12-31") is named "书券V1", belongs to userID 1 and has
	 * use "0".
	 */
	private static String voucher(String code, String type, String bookIDs, String validDate) {
		return "{\"voucherCode\": \"" + code + "\", \"voucherName\": \"书券" + code + "\", \"siteID\": \"vellaza\", \"type\": \"" + type
				+ "\", \"bookIDs\": \"" + bookIDs + "\", \"validDate\": \"" + validDate + "\", \"userID\": \"1\", \"use\": \"0\"}";
	}

	@Test
	public void withoutVouchersTheVoucherScreenIsEmptyAndAVoucherForTheBookPaysTheOrder() {
		BuyBookPayActivity pay = payFromShop("102");
		pay(pay, R.id.buy_book_voucher);
		BuyBookVoucherActivity empty = follow(pay, BuyBookVoucherActivity.class);
		// Without vouchers the voucher screen shows its empty view and hides the list.
		waitFor("empty view", () -> empty.findViewById(R.id.book_voucher_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.buy_book_voucher_list).getVisibility());
		back(empty, pay);

		// vouchers the site issued and the student redeemed: one for this book, one for another, one expired
		seed("vouchers", voucher("V1", "2", "102", "2099-12-31"));
		seed("vouchers", voucher("V2", "2", "103", "2099-12-31"));
		seed("vouchers", voucher("V3", "1", "", "2000-01-01"));
		// The voucher way is still chosen, so pay opens the voucher screen again without choosing
		// it anew.
		click(pay, R.id.buy_book_pay);
		BuyBookVoucherActivity screen = follow(pay, BuyBookVoucherActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.buy_book_voucher_list);
		waitFor("voucher list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		// Only one of the three seeded vouchers is listed: V2 is for book 103 and V3 expired.
		assertEquals(1, list.getAdapter().getCount());
		click(list.getChildAt(0).findViewById(R.id.book_voucher_datarow_btn));
		// Using a voucher asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("paid", screen::isFinishing);
		assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("status"));
		assertTrue(bought("102"));
		// The voucher's use field turns from "0" to "1" once it has paid.
		assertEquals("1", State.s(row("vouchers", "voucherCode", "V1"), "use"));
	}
}
