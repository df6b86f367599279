// Stand-in for the app's web service: the book shop, book catalogues, orders and their payment (learning coins, book vouchers, Alipay and WeChat orders).
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Tables (seed-book.json): books {domainID, siteID, domainName, subjectName, remark, thumbnail,
 * encryptType, version, fileName, bookPrice, discountPrice, chapterPrice, numberFormat};
 * chapters {moduleID, domainID, moduleName, sort, version, isFree ("1" = free to read)}.
 * Filled here: bookAdds {userID, bookID} (books added to a shelf, in order); orders {poNumber,
 * userID, bookID, mode (1 coins, 2 voucher, 3 WeChat, 4 Alipay), payMode, payMoney, orderName,
 * status ("1" unpaid, "2" paid), clientStatus, thirdpartyPo, prepayID (WeChat orders), createDate,
 * surplusMoney (the coins left once paid)}; purchases {userID, bookID} (whole books; read by
 * login's buyBookIDs and the TOC); vouchers {voucherCode, voucherName, siteID,
 * type ("1" = any book of the site), bookIDs (comma separated), validDate (yyyy-MM-dd), userID
 * (empty until redeemed), use ("1" = spent)}. Users' learning coins are users.money.
 * Nothing is seeded bought or paid: a book is bought only when its order is paid.
 */
public class BookApi implements StandInServer.Area {

	static final String BOOK_MISSING = "3110";
	static final String ALREADY_BOUGHT = "3111";
	static final String FREE_BOOK = "3112";
	static final String TOO_FEW_COINS = "3113";
	/** The order cannot be paid (not this user's, or already paid): the app shows its own retry text. */
	static final String PAY_FAILED = "3114";
	static final String VOUCHER_UNUSABLE = "3116";

	/** The app id that the WeChat order parameters carry (the app's wxapi Constants.APP_ID). */
	static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	/** Where WeChat sends its payment notices (the WeChat stand-in's NOTIFY_PATH); public, as WeChat has no session. */
	static final String WECHAT_NOTIFY_PATH = "/front/wechat_pay_notify";

	@Override
	public void register(StandInServer server) {
		server.route("site_book_store_list_api", this::siteBookStoreList);
		server.files("/covers", StandInServer::pngFor);
		server.route("book_store_list_api", this::bookStoreList);
		server.route("book_catalog_list_api", this::bookCatalogList);
		server.route("add_book_api", this::addBook);
		server.route("get_price_api", this::getPrice);
		server.route("create_buy_order_api", c -> createOrder(c, "1"));
		server.route("create_user_buy_order_api", c -> createOrder(c, c.query("mode")));
		server.route("pay_buy_order_api", this::payOrder);
		server.route("pay_user_buy_order_api", this::payOrder);
		server.route("get_alipay_result", this::alipayResult);
		server.routePath(WECHAT_NOTIFY_PATH, this::weChatNotice);
		server.route("user_money_api", this::userMoney);
		server.route("get_user_learn_c_api", this::userMoney);
		server.route("user_voucher_api", this::userVouchers);
		server.route("get_user_book_voucher_api", this::bookVouchers);
		server.route("save_user_voucher_api", this::saveVoucher);
	}

	/** Whether the user bought the book. */
	static boolean bought(State st, String userID, String bookID) {
		return st.find("purchases", "userID", userID, "bookID", bookID) != null;
	}

	/** The IDs of the books the user bought. */
	static List<String> boughtBooks(State st, String userID) {
		List<String> ids = new ArrayList<>();
		for (JsonObject p : st.where("purchases", "userID", userID)) {
			if (!ids.contains(State.s(p, "bookID"))) {
				ids.add(State.s(p, "bookID"));
			}
		}
		return ids;
	}

	/** What the book costs: the discount price unless empty or "0", else the list price; "" or "0" = free. */
	static String price(JsonObject book) {
		String discount = State.s(book, "discountPrice");
		return discount.isEmpty() || "0".equals(discount) ? State.s(book, "bookPrice") : discount;
	}

	static double number(String s) {
		try {
			return s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(double n) {
		return n == Math.rint(n) ? String.valueOf((long) n) : String.valueOf(n);
	}

	/** A book as the shop lists it (BookStore), with strings only: status "1" when the user bought it. */
	private static JsonObject storeBook(State st, JsonObject book, String userID) {
		JsonObject row = State.pick(book, "domainID", "domainName", "thumbnail", "subjectName", "remark", "encryptType");
		String bookID = State.s(book, "domainID");
		row.addProperty("status", bought(st, userID, bookID) ? "1" : "0");
		row.addProperty("addNum", String.valueOf(st.where("bookAdds", "bookID", bookID).size()));
		row.addProperty("beans", price(book));
		return row;
	}

	/**
	 * GET site_book_store_list_api?siteID=&isMore=0|1: info.rows, one row per site {siteID,
	 * siteName, isHomeSite ("1" for the app's own site), bookList [BookStore]}; isMore=0 is the
	 * app's site, isMore=1 the other sites that have books.
	 */
	private JsonObject siteBookStoreList(Call c) {
		State st = c.state();
		String siteID = c.query("siteID");
		boolean more = "1".equals(c.query("isMore"));
		List<String> sites = new ArrayList<>();
		for (JsonObject b : st.where("books")) {
			String bookSite = State.s(b, "siteID");
			if (bookSite.equals(siteID) != more && !sites.contains(bookSite)) {
				sites.add(bookSite);
			}
		}
		JsonArray rows = new JsonArray();
		for (String site : sites) {
			JsonArray books = new JsonArray();
			for (JsonObject book : st.where("books", "siteID", site)) {
				books.add(storeBook(st, book, c.userID));
			}
			JsonObject row = new JsonObject();
			row.addProperty("siteID", site);
			JsonObject s = st.find("sites", "siteID", site);
			row.addProperty("siteName", s == null ? site : State.s(s, "siteName"));
			row.addProperty("isHomeSite", more ? "0" : "1");
			row.add("bookList", books);
			rows.add(row);
		}
		JsonObject info = new JsonObject();
		info.add("rows", rows);
		return Reply.ok(info);
	}

	/** GET book_store_list_api: rows, the books of the user's site (BookStore). */
	private JsonObject bookStoreList(Call c) {
		State st = c.state();
		JsonArray rows = new JsonArray();
		for (JsonObject book : st.where("books", "siteID", State.s(c.user(), "siteID"))) {
			rows.add(storeBook(st, book, c.userID));
		}
		return Reply.rows(rows);
	}

	/**
	 * GET book_catalog_list_api?bookID=&userID=: info {chapterList [{moduleID, moduleName}],
	 * addNum, isBuy (1 when the signed-in user bought it), sequence (its place on the user's
	 * shelf, or the next place), numberFormat, bookPrice, discountPrice, and the teacher the user
	 * bound to the book (teacherID, teacherName, teacherPhone)}.
	 */
	private JsonObject bookCatalogList(Call c) {
		State st = c.state();
		String bookID = c.query("bookID");
		JsonObject book = st.find("books", "domainID", bookID);
		if (book == null) {
			return Reply.fail(BOOK_MISSING, "书籍不存在.");
		}
		JsonArray chapterList = new JsonArray();
		for (JsonObject ch : chapters(st, bookID)) {
			chapterList.add(State.pick(ch, "moduleID", "moduleName"));
		}
		List<JsonObject> shelf = st.where("bookAdds", "userID", c.userID);
		int sequence = shelf.size() + 1;
		for (int i = 0; i < shelf.size(); i++) {
			sequence = State.s(shelf.get(i), "bookID").equals(bookID) ? i + 1 : sequence;
		}
		JsonObject info = State.pick(book, "numberFormat", "bookPrice", "discountPrice");
		info.add("chapterList", chapterList);
		info.addProperty("addNum", st.where("bookAdds", "bookID", bookID).size());
		info.addProperty("isBuy", bought(st, c.userID, bookID) ? 1 : 0);
		info.addProperty("sequence", String.valueOf(sequence));
		TeacherApi.boundTeacher(st, c.userID, bookID, info);
		return Reply.ok(info);
	}

	/** The chapters of a book in their order. */
	static List<JsonObject> chapters(State st, String bookID) {
		List<JsonObject> rows = st.where("chapters", "domainID", bookID);
		rows.sort(Comparator.comparingInt(ch -> State.i(ch, "sort")));
		return rows;
	}

	/** POST add_book_api {domainID}: the book goes on the user's shelf (once). */
	private JsonObject addBook(Call c) throws IOException {
		State st = c.state();
		String bookID = State.s(c.json(), "domainID");
		if (st.find("books", "domainID", bookID) == null) {
			return Reply.fail(BOOK_MISSING, "书籍不存在.");
		}
		if (st.find("bookAdds", "userID", c.userID, "bookID", bookID) != null) {
			return Reply.ok();
		}
		JsonObject add = new JsonObject();
		add.addProperty("userID", c.userID);
		add.addProperty("bookID", bookID);
		st.table("bookAdds").add(add);
		return Reply.ok();
	}

	/** The chapter's price: "0" for a free chapter, else the book's chapter price. */
	private static String chapterPrice(JsonObject book, JsonObject chapter) {
		return "1".equals(State.s(chapter, "isFree")) ? "0" : State.s(book, "chapterPrice");
	}

	/** GET get_price_api?bookID=&chapterID=: info {bookPrice, discountPrice, chapterPrice}, all strings. */
	private JsonObject getPrice(Call c) {
		State st = c.state();
		JsonObject book = st.find("books", "domainID", c.query("bookID"));
		JsonObject chapter = st.find("chapters", "moduleID", c.query("chapterID"));
		if (book == null || chapter == null || !State.s(chapter, "domainID").equals(State.s(book, "domainID"))) {
			return Reply.fail(BOOK_MISSING, "书籍或章节不存在.");
		}
		JsonObject info = State.pick(book, "bookPrice", "discountPrice");
		info.addProperty("chapterPrice", chapterPrice(book, chapter));
		return Reply.ok(info);
	}

	/**
	 * GET create_user_buy_order_api?bookID=&type=book&mode=1..4 (create_buy_order_api: coins): a
	 * new unpaid order of the whole book; info {poNumber, needMoney, beforeMoney (the
	 * user's coins)}, for mode 3 weixinParmeter {appid, mch_id, prepay_id, nonce_str, timestamp,
	 * sign}, for mode 4 alipayParmeter (the order string Alipay is given).
	 */
	private JsonObject createOrder(Call c, String mode) {
		State st = c.state();
		String bookID = c.query("bookID");
		JsonObject book = st.find("books", "domainID", bookID);
		if (book == null || !Arrays.asList("1", "2", "3", "4").contains(mode)) {
			return Reply.fail(Reply.BAD, "参数错误.");
		}
		if (bought(st, c.userID, bookID)) {
			return Reply.fail(ALREADY_BOUGHT, "已购买过该书.");
		}
		double needMoney = number(price(book));
		if (needMoney <= 0) {
			return Reply.fail(FREE_BOOK, "免费书籍无需购买.");
		}
		String poNumber = st.newId("orders", "poNumber");
		JsonObject order = new JsonObject();
		order.addProperty("poNumber", poNumber);
		order.addProperty("userID", c.userID);
		order.addProperty("bookID", bookID);
		order.addProperty("mode", mode);
		order.addProperty("payMode", mode);
		order.addProperty("payMoney", text(needMoney));
		order.addProperty("orderName", State.s(book, "domainName"));
		order.addProperty("status", "1");
		order.addProperty("clientStatus", "");
		order.addProperty("thirdpartyPo", "");
		order.addProperty("createDate", State.now());
		st.table("orders").add(order);

		JsonObject info = new JsonObject();
		info.addProperty("poNumber", poNumber);
		info.addProperty("needMoney", needMoney);
		info.addProperty("beforeMoney", number(State.s(c.user(), "money")));
		if ("3".equals(mode)) {
			JsonObject wx = new JsonObject();
			wx.addProperty("appid", WECHAT_APP_ID);
			wx.addProperty("mch_id", "standin");
			wx.addProperty("prepay_id", "wx" + poNumber);
			wx.addProperty("nonce_str", State.token());
			wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.addProperty("sign", State.md5(wx.get("appid").getAsString() + wx.get("prepay_id").getAsString() + wx.get("nonce_str").getAsString() + wx.get("timestamp").getAsString()));
			order.addProperty("prepayID", wx.get("prepay_id").getAsString());
			info.add("weixinParmeter", wx);
		} else if ("4".equals(mode)) {
			info.addProperty("alipayParmeter", alipayOrder(poNumber, State.s(order, "orderName"), text(needMoney)));
		}
		return Reply.ok(info);
	}

	/** The signed order string that Alipay is given. */
	static String alipayOrder(String poNumber, String subject, String fee) {
		String orderInfo = "out_trade_no=\"" + poNumber + "\"&subject=\"" + subject + "\"&total_fee=\"" + fee + "\"";
		return orderInfo + "&sign=\"" + State.md5(orderInfo) + "\"";
	}

	/** The user's unpaid order with this number for this book, or null. */
	private static JsonObject openOrder(Call c, String poNumber, String bookID) {
		JsonObject order = c.state().find("orders", "poNumber", poNumber);
		return order != null && State.s(order, "userID").equals(c.userID) && State.s(order, "bookID").equals(bookID)
				&& "1".equals(State.s(order, "status")) ? order : null;
	}

	/** Marks the order paid, with the balance it left, and the book it bought. */
	private static void paid(State st, JsonObject order) {
		order.addProperty("status", "2");
		order.addProperty("surplusMoney", State.s(st.user(State.s(order, "userID")), "money"));
		JsonObject purchase = new JsonObject();
		purchase.addProperty("userID", State.s(order, "userID"));
		purchase.addProperty("bookID", State.s(order, "bookID"));
		st.table("purchases").add(purchase);
	}

	private static boolean voucherFits(State st, JsonObject voucher, String bookID) {
		JsonObject book = st.find("books", "domainID", bookID);
		String today = State.now().substring(0, 10);
		boolean fits = "1".equals(State.s(voucher, "type")) ? State.s(voucher, "siteID").equals(State.s(book, "siteID"))
				: Arrays.asList(State.s(voucher, "bookIDs").split(",")).contains(bookID);
		return book != null && fits && !"1".equals(State.s(voucher, "use")) && State.s(voucher, "validDate").compareTo(today) >= 0;
	}

	/**
	 * GET pay_user_buy_order_api?bookID=&poNumber=[&code=] (pay_buy_order_api: coins only): pays
	 * the order with one of the user's vouchers (code) or with learning coins.
	 */
	private JsonObject payOrder(Call c) {
		State st = c.state();
		JsonObject order = openOrder(c, c.query("poNumber"), c.query("bookID"));
		if (order == null) {
			return Reply.fail(PAY_FAILED, "订单不存在或已支付.");
		}
		String code = c.query("code");
		if (!code.isEmpty()) {
			JsonObject voucher = null;
			for (JsonObject v : st.where("vouchers", "voucherCode", code)) {
				voucher = State.s(v, "userID").equals(c.userID) ? v : voucher;
			}
			if (voucher == null || !voucherFits(st, voucher, c.query("bookID"))) {
				return Reply.fail(VOUCHER_UNUSABLE, "该书券不能用于购买本书.");
			}
			voucher.addProperty("use", "1");
			order.addProperty("payMode", "2");
		} else {
			JsonObject user = c.user();
			double money = number(State.s(user, "money"));
			double need = number(State.s(order, "payMoney"));
			if (money < need) {
				return Reply.fail(TOO_FEW_COINS, "学币余额不足,请先充值.");
			}
			user.addProperty("money", text(money - need));
			order.addProperty("payMode", "1");
		}
		paid(st, order);
		return Reply.ok();
	}

	/**
	 * GET get_alipay_result?poNumber=&status=<Alipay's resultStatus>: info is the order as PayRecord.
	 * Stands in for Alipay's notice to the server too: resultStatus 9000 (paid; the Alipay
	 * stand-in gives it only when a test sets it) pays an open Alipay order.
	 */
	private JsonObject alipayResult(Call c) {
		State st = c.state();
		JsonObject order = st.find("orders", "poNumber", c.query("poNumber"));
		if (order == null || !State.s(order, "userID").equals(c.userID)) {
			return Reply.fail(Reply.BAD, "订单不存在.");
		}
		order.addProperty("clientStatus", c.query("status"));
		if ("9000".equals(c.query("status")) && "4".equals(State.s(order, "mode")) && "1".equals(State.s(order, "status"))) {
			order.addProperty("thirdpartyPo", "ali" + State.s(order, "poNumber"));
			paid(st, order);
		}
		return Reply.ok(payRecord(order, c.user()));
	}

	/**
	 * GET WECHAT_NOTIFY_PATH?prepay_id=: WeChat's notice that it took the payment of a prepay order
	 * (the WeChat stand-in sends it only for a payment a test sets paid); pays that open WeChat order.
	 */
	private JsonObject weChatNotice(Call c) {
		State st = c.state();
		JsonObject order = st.find("orders", "prepayID", c.query("prepay_id"), "mode", "3", "status", "1");
		if (order == null) {
			return Reply.fail(PAY_FAILED, "订单不存在或已支付.");
		}
		order.addProperty("thirdpartyPo", "wxpay" + State.s(order, "poNumber"));
		paid(st, order);
		return Reply.ok();
	}

	/** An order as the app's PayRecord; surplusMoney is the balance the order left once paid, else the user's balance now. */
	static JsonObject payRecord(JsonObject order, JsonObject user) {
		JsonObject row = State.pick(order, "poNumber", "createDate", "payMoney", "status", "orderName", "payMode", "thirdpartyPo", "clientStatus");
		row.addProperty("surplusMoney", order.has("surplusMoney") ? State.s(order, "surplusMoney") : State.s(user, "money"));
		return row;
	}

	/** GET user_money_api, get_user_learn_c_api: info.money, the user's learning coins. */
	private JsonObject userMoney(Call c) {
		JsonObject info = new JsonObject();
		String money = State.s(c.user(), "money");
		info.addProperty("money", money.isEmpty() ? "0" : money);
		return Reply.ok(info);
	}

	private static JsonObject voucherRow(JsonObject v) {
		return State.pick(v, "userID", "voucherCode", "voucherName", "use", "siteID", "bookIDs", "type", "validDate");
	}

	/** GET user_voucher_api: rows, all the user's vouchers (BookVoucher). */
	private JsonObject userVouchers(Call c) {
		JsonArray rows = new JsonArray();
		for (JsonObject v : c.state().where("vouchers", "userID", c.userID)) {
			rows.add(voucherRow(v));
		}
		return Reply.rows(rows);
	}

	/** GET get_user_book_voucher_api?bookID=: rows, the user's vouchers that can still pay for this book. */
	private JsonObject bookVouchers(Call c) {
		JsonArray rows = new JsonArray();
		for (JsonObject v : c.state().where("vouchers", "userID", c.userID)) {
			if (voucherFits(c.state(), v, c.query("bookID"))) {
				rows.add(voucherRow(v));
			}
		}
		return Reply.rows(rows);
	}

	/** GET save_user_voucher_api?code=: a voucher the site issued and nobody redeemed becomes the user's. */
	private JsonObject saveVoucher(Call c) {
		for (JsonObject v : c.state().where("vouchers", "voucherCode", c.query("code"))) {
			if (State.s(v, "userID").isEmpty()) {
				v.addProperty("userID", c.userID);
				v.addProperty("use", "0");
				return Reply.ok();
			}
		}
		return Reply.fail(VOUCHER_UNUSABLE, "书券不存在或已被使用.");
	}
}
