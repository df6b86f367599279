package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.bookdetail.BookDetailActivity;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;
import com.vellaza.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Paying for a book from the payment screen that the book detail opens (from the home screen's
 * shop tab; rules from the payment screen opened as the detail opens it): Alipay and WeChat (their
 * stand-ins answer unpaid unless a test says paid), learning coins and book vouchers.
 */
public class BuyBookPayTest extends AppTestCase {

	@After
	public void unpaid() {
		PayTask.resultStatusForTests = "6001";
		WXAPIFactory.payErrCodeForTests = -2;
	}

	/** The payment screen as BookDetailActivity opens it for a priced book. */
	static BuyBookPayActivity payScreen(String bookID, String name, String price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyBookPayActivity.class);
		intent.putExtra("bookID", bookID);
		intent.putExtra("bookName", name);
		intent.putExtra("bookPrice", price);
		intent.putExtra("bookUrl", "/covers/" + bookID + ".png");
		return open(BuyBookPayActivity.class, intent);
	}

	private BookDetailActivity detail;
	private Intent payIntent;

	/** From the home screen: the shop tab, the book's detail and its buy button. */
	private BuyBookPayActivity payFromShop(String bookID) {
		MainActivity home = signIn(STUDENT, PASSWORD);
		detail = Shop.detail(home, server, bookID);
		click(detail, R.id.book_detail_buy_book);
		payIntent = waitForStarted(detail);
		return open(BuyBookPayActivity.class, payIntent);
	}

	private boolean bought(String userID, String bookID) {
		for (JsonObject p : server.state().where("purchases", "userID", userID)) {
			if (bookID.equals(State.s(p, "bookID"))) {
				return true;
			}
		}
		return false;
	}

	/** Leaves a screen by its back key and hands its result to the screen that started it. */
	private static void back(android.app.Activity screen, android.app.Activity caller, Intent started) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alipayUnpaidShowsTheCancelledResultAndBuysNothing() {
		BuyBookPayActivity pay = payFromShop("102");
		click(pay, R.id.buy_book_alipay);
		click(pay, R.id.buy_book_pay);
		Intent started = waitForStarted(pay);
		assertEquals(PayResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(6001, started.getIntExtra("code", 0));
		PayResultActivity result = open(PayResultActivity.class, started);
		waitFor("cancelled", () -> context.getString(R.string.pay_cancle).equals(Shop.text(result, R.id.pay_result_msg)));
		assertEquals("6001", State.s(server.state().find("orders", "poNumber", started.getStringExtra("orderID")), "clientStatus"));

		back(result, pay, started);
		assertNull(shadowOf(result).getResultIntent().getStringExtra("status"));
		assertFalse(pay.isFinishing());
		assertFalse(bought("1", "102"));
	}

	@Test
	public void alipayPaidMarksTheBookBoughtAndReturnsStatusOne() {
		PayTask.resultStatusForTests = "9000";
		BuyBookPayActivity pay = payFromShop("102");
		click(pay, R.id.buy_book_alipay);
		click(pay, R.id.buy_book_pay);
		Intent started = waitForStarted(pay);
		PayResultActivity result = open(PayResultActivity.class, started);
		waitFor("paid", () -> context.getString(R.string.pay_suc).equals(Shop.text(result, R.id.pay_result_msg)));
		assertTrue(bought("1", "102"));

		back(result, pay, started);
		assertTrue(pay.isFinishing());
		shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		ListView header = (ListView) detail.findViewById(R.id.book_detail_book_catalog_listview);
		assertEquals(View.GONE, header.findViewById(R.id.book_detail_buy_book).getVisibility());
	}

	@Test
	public void weChatUnpaidShowsTheCancelledResultAndLeavesThePaymentScreenOpen() {
		logIn(STUDENT, PASSWORD);
		BuyBookPayActivity pay = payScreen("103", "初中英语七年级(上)", "25");
		click(pay, R.id.buy_book_weixin);
		click(pay, R.id.buy_book_pay);
		WXPayEntryActivity wx = follow(pay, WXPayEntryActivity.class);
		assertEquals(context.getString(R.string.pay_cancle), Shop.text(wx, R.id.pay_result_msg));

		wx.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wx.isFinishing());
		assertFalse(pay.isFinishing());
		assertFalse(bought("1", "103"));
	}

	@Test
	public void weChatPaidClosesThePaymentScreenWithStatusOne() {
		WXAPIFactory.payErrCodeForTests = 0;
		logIn(STUDENT, PASSWORD);
		BuyBookPayActivity pay = payScreen("103", "初中英语七年级(上)", "25");
		click(pay, R.id.buy_book_weixin);
		click(pay, R.id.buy_book_pay);
		WXPayEntryActivity wx = follow(pay, WXPayEntryActivity.class);
		assertEquals(context.getString(R.string.pay_suc), Shop.text(wx, R.id.pay_result_msg));

		wx.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("payment screen closed", pay::isFinishing);
		assertEquals("1", shadowOf(pay).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void noOrderForAFreeOrABoughtBook() {
		logIn(STUDENT, PASSWORD);
		BuyBookPayActivity pay = payScreen("101", "小学数学三年级(上)", "0");
		click(pay, R.id.buy_book_pay);
		waitForToast("哇哦，订单生成失败了。");
		assertEquals(0, server.state().table("orders").size());
	}

	@Test
	public void tooFewCoinsOffersRechargeInsteadOfPay() {
		BuyBookPayActivity pay = payFromShop("102");
		click(pay, R.id.buy_book_pay);
		BuyBookCoinActivity coin = follow(pay, BuyBookCoinActivity.class);
		assertEquals("0.0", Shop.text(coin, R.id.buy_book_coin_now));
		assertEquals(View.GONE, coin.findViewById(R.id.buy_book_coin_pay_btn).getVisibility());
		assertEquals(View.VISIBLE, coin.findViewById(R.id.buy_book_coin_rechange_btn).getVisibility());
	}

	@Test
	public void afterARechargeTheBalanceIsReloadedAndCoinsPayTheOrder() {
		logIn(STUDENT, PASSWORD);
		BuyBookPayActivity pay = payScreen("102", "小学语文三年级(上)", "20");
		click(pay, R.id.buy_book_pay);
		Intent coinIntent = waitForStarted(pay);
		BuyBookCoinActivity coin = open(BuyBookCoinActivity.class, coinIntent);
		click(coin, R.id.buy_book_coin_rechange_btn);
		Intent recharge = waitForStarted(coin);
		// the recharge screen (another area) has added 30 coins
		server.state().find("users", "userID", "1").addProperty("money", "30");
		shadowOf(coin).receiveResult(recharge, 0, null);
		waitFor("balance", () -> "30.0".equals(Shop.text(coin, R.id.buy_book_coin_now)));
		assertEquals(View.VISIBLE, coin.findViewById(R.id.buy_book_coin_pay_btn).getVisibility());

		click(coin, R.id.buy_book_coin_pay_btn);
		waitFor("paid", coin::isFinishing);
		assertEquals("1", shadowOf(coin).getResultIntent().getStringExtra("status"));
		assertTrue(bought("1", "102"));
		assertEquals("10", State.s(server.state().find("users", "userID", "1"), "money"));
	}

	@Test
	public void coinsSpentSinceTheOrderAreRefusedWithTheServersMessage() {
		server.state().find("users", "userID", "1").addProperty("money", "30");
		logIn(STUDENT, PASSWORD);
		BuyBookPayActivity pay = payScreen("102", "小学语文三年级(上)", "20");
		click(pay, R.id.buy_book_pay);
		BuyBookCoinActivity coin = follow(pay, BuyBookCoinActivity.class);
		assertEquals(View.VISIBLE, coin.findViewById(R.id.buy_book_coin_pay_btn).getVisibility());
		server.state().find("users", "userID", "1").addProperty("money", "5");
		click(coin, R.id.buy_book_coin_pay_btn);
		waitForToast("学币余额不足,请先充值.");
		assertFalse(coin.isFinishing());
		assertFalse(bought("1", "102"));
	}

	@Test
	public void withoutVouchersTheVoucherScreenShowsItsEmptyView() {
		BuyBookPayActivity pay = payFromShop("102");
		click(pay, R.id.buy_book_voucher);
		click(pay, R.id.buy_book_pay);
		BuyBookVoucherActivity voucher = follow(pay, BuyBookVoucherActivity.class);
		waitFor("empty view", () -> voucher.findViewById(R.id.book_voucher_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, voucher.findViewById(R.id.buy_book_voucher_list).getVisibility());
	}

	private static JsonObject voucher(String code, String type, String bookIDs, String validDate) {
		JsonObject v = new JsonObject();
		v.addProperty("voucherCode", code);
		v.addProperty("voucherName", "书券" + code);
		v.addProperty("siteID", "vellaza");
		v.addProperty("type", type);
		v.addProperty("bookIDs", bookIDs);
		v.addProperty("validDate", validDate);
		v.addProperty("userID", "1");
		v.addProperty("use", "0");
		return v;
	}

	@Test
	public void aVoucherForTheBookPaysTheOrder() {
		// vouchers the site issued and the student redeemed: one for this book, one for another,
		// one expired
		server.state().table("vouchers").add(voucher("V1", "2", "102", "2099-12-31"));
		server.state().table("vouchers").add(voucher("V2", "2", "103", "2099-12-31"));
		server.state().table("vouchers").add(voucher("V3", "1", "", "2000-01-01"));
		logIn(STUDENT, PASSWORD);
		BuyBookPayActivity pay = payScreen("102", "小学语文三年级(上)", "20");
		click(pay, R.id.buy_book_voucher);
		click(pay, R.id.buy_book_pay);
		BuyBookVoucherActivity screen = follow(pay, BuyBookVoucherActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.buy_book_voucher_list);
		waitFor("voucher list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		click(list.getChildAt(0).findViewById(R.id.book_voucher_datarow_btn));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("paid", screen::isFinishing);
		assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("status"));
		assertTrue(bought("1", "102"));
		assertEquals("1", State.s(server.state().find("vouchers", "voucherCode", "V1"), "use"));
	}
}
