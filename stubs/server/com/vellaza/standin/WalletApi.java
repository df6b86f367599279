// Stand-in for the app's web service: learning-coin recharges through Alipay, recharge records and the user's paid orders (consumption).
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * Tables: recharges {seq, poNumber, userID, rechargeMoney (yuan), rechargeMode ("1" Alipay),
 * status ("1" unpaid, "3" paid), clientStatus (the Alipay result the app last reported, "0"
 * before any), thirdpartyPo (Alipay's trade number once paid), nowMoney (coins after it),
 * createDate}. One yuan buys one coin (users.money). Read: orders of the shop area (BookApi),
 * status "2" = paid. The balance (user_money_api) and vouchers are served by BookApi.
 * Nothing is seeded: a recharge is paid only when the app reports Alipay's 9000, which the
 * Alipay stand-in gives only when a test sets it.
 */
public class WalletApi implements StandInServer.Area {

	static final String WRONG_MONEY = "3130";
	static final String NO_RECHARGE = "3131";

	@Override
	public void register(StandInServer server) {
		server.route("create_recharge_order_api", this::createRecharge);
		server.route("recharge_info", this::rechargeInfo);
		server.route("list_recharge_api", this::listRecharge);
		server.route("list_order_api", this::listOrder);
	}

	private static BigDecimal amount(String s) {
		try {
			return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A recharge as the app reads it (RechargeRecord), all strings. */
	private static JsonObject record(JsonObject r) {
		return State.pick(r, "poNumber", "thirdpartyPo", "rechargeMoney", "createDate", "rechargeMode", "status", "nowMoney", "clientStatus");
	}

	/**
	 * GET create_recharge_order_api?money=<yuan>&mode=1: a new unpaid recharge; info {poNumber,
	 * alipayParmeter (the order string Alipay is given)}.
	 */
	private JsonObject createRecharge(Call c) {
		State st = c.state();
		BigDecimal money = amount(c.query("money"));
		if (money == null || money.signum() <= 0 || money.scale() > 2) {
			return Reply.fail(WRONG_MONEY, "充值金额错误.");
		}
		if (!"1".equals(c.query("mode"))) {
			return Reply.fail(Reply.BAD, "不支持的充值方式.");
		}
		String seq = st.newId("recharges", "seq");
		String poNumber = State.now().replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(seq));
		JsonObject r = new JsonObject();
		r.addProperty("seq", seq);
		r.addProperty("poNumber", poNumber);
		r.addProperty("userID", c.userID);
		r.addProperty("rechargeMoney", money.toPlainString());
		r.addProperty("rechargeMode", c.query("mode"));
		r.addProperty("status", "1");
		r.addProperty("clientStatus", "0");
		r.addProperty("thirdpartyPo", "");
		r.addProperty("nowMoney", State.s(c.user(), "money"));
		r.addProperty("createDate", State.now());
		st.table("recharges").add(r);

		JsonObject info = new JsonObject();
		info.addProperty("poNumber", poNumber);
		info.addProperty("alipayParmeter", BookApi.alipayOrder(poNumber, "学币充值", money.toPlainString()));
		return Reply.ok(info);
	}

	/**
	 * GET recharge_info?poNumber=[&status=<Alipay's resultStatus>]: info is the recharge
	 * (RechargeRecord). A status is kept as clientStatus; 9000 stands in for Alipay's notice to
	 * the server: an unpaid recharge becomes paid and its coins are added.
	 */
	private JsonObject rechargeInfo(Call c) {
		JsonObject r = c.state().find("recharges", "poNumber", c.query("poNumber"));
		if (r == null || !State.s(r, "userID").equals(c.userID)) {
			return Reply.fail(NO_RECHARGE, "充值记录不存在.");
		}
		String status = c.query("status");
		if (!status.isEmpty()) {
			r.addProperty("clientStatus", status);
		}
		if ("9000".equals(status) && "1".equals(State.s(r, "status"))) {
			JsonObject user = c.user();
			BigDecimal money = amount(State.s(user, "money"));
			String after = (money == null ? BigDecimal.ZERO : money).add(new BigDecimal(State.s(r, "rechargeMoney"))).stripTrailingZeros().toPlainString();
			user.addProperty("money", after);
			r.addProperty("status", "3");
			r.addProperty("thirdpartyPo", "ali" + State.s(r, "poNumber"));
			r.addProperty("nowMoney", after);
		}
		return Reply.ok(record(r));
	}

	/** GET list_recharge_api?status=0|1|3: rows, the user's recharges (0 = all), newest first. */
	private JsonObject listRecharge(Call c) {
		String status = c.query("status");
		List<JsonObject> mine = c.state().where("recharges", "userID", c.userID);
		JsonArray rows = new JsonArray();
		for (int i = mine.size() - 1; i >= 0; i--) {
			if (status.isEmpty() || "0".equals(status) || status.equals(State.s(mine.get(i), "status"))) {
				rows.add(record(mine.get(i)));
			}
		}
		return Reply.rows(rows);
	}

	/**
	 * GET list_order_api?status=2: rows, the user's orders of that status, newest first
	 * (ConsumeRecord: PayRecord fields and name, the order's name).
	 */
	private JsonObject listOrder(Call c) {
		List<JsonObject> mine = c.state().where("orders", "userID", c.userID);
		JsonArray rows = new JsonArray();
		for (int i = mine.size() - 1; i >= 0; i--) {
			JsonObject o = mine.get(i);
			if (State.s(o, "status").equals(c.query("status"))) {
				JsonObject row = BookApi.payRecord(o, c.user());
				row.addProperty("name", State.s(o, "orderName"));
				rows.add(row);
			}
		}
		return Reply.rows(rows);
	}
}
