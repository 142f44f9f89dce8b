/*
 * Part of the back-end stand-in (not the app): the challenges (求败) and the rules pages. A user stakes money on a
 * stock for the day against a challenger's stock, and other users bet on either side. Each user may stake 100000 a
 * day, plus what his settled challenges and bets won or lost, and take part in one challenge at a time. A challenge
 * made before today (Asia/Shanghai) is settled when next asked for: unchallenged it expires (status 6); else the
 * stock that changed more on the market data's last day wins (result 1 fighter, 2 challenger, 3 draw, 4 both fell).
 * The rules pages are the HTML files in stubs/server/data/html.
 */
package qiniu.standin;

import static qiniu.standin.StandInServer.page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DefeatApi {
	private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
	private static final long FUNDS = 100000;
	/** Shared by the servers of one process, so that an app that keeps challenges by id never sees one twice. */
	private static final AtomicLong nextId = new AtomicLong();

	static class Side {
		int uin;
		String code, declaration;
	}

	static class Bet {
		long id, money, time;
		int uin, side;
		String comment;
	}

	static class Challenge {
		long id, time, money;
		int status = 1, result;
		Side fighter, challenger;
		List<Bet> bets = new ArrayList<>();
		/** Shares (to 0) and invitations: {"uin","to","message"}. */
		List<JSONObject> messages = new ArrayList<>();

		boolean active() {
			return status == 1 || status == 2;
		}
	}

	private final StandInServer server;
	/** Oldest first. */
	private final List<Challenge> challenges = new ArrayList<>();

	private DefeatApi(StandInServer server) {
		this.server = server;
	}

	public static void register(StandInServer server) {
		DefeatApi api = new DefeatApi(server);
		api.route("defeatList", api::list);
		api.route("myDefeats", api::myDefeats);
		api.route("defeat", p -> api.json(api.find(p)));
		api.route("defeatGamblers", api::gamblers);
		api.route("defeatParticipateNum", p -> new JSONObject().put("participateNum", api.active(server.accounts.session(p))));
		api.route("defeatMoney", p -> new JSONObject().put("money", api.available(server.accounts.session(p))));
		api.route("defeatSummary", api::summary);
		api.route("createDefeat", api::create);
		api.route("joinDefeat", api::join);
		api.route("betDefeat", api::bet);
		api.route("stopDefeat", api::stop);
		api.route("shareDefeat", api::share);
		api.route("inviteDefeat", api::invite);
		for (String page : new String[] {"/ExampleApp/html/qiubai.html", "/ExampleApp/html/rule.html",
				"/QiNiuApp/html/simulate.html"}) {
			server.servePage(page);
		}
	}

	/** Serves a call, the challenges settled first. */
	private void route(String name, StandInServer.Route route) {
		server.route(name, p -> {
			synchronized (this) {
				settle();
				return route.handle(p);
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	private static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(CHINA).toLocalDate();
	}

	private static int integer(Map<String, String> params, String name) throws ApiError {
		try {
			return Integer.parseInt(params.getOrDefault(name, ""));
		} catch (NumberFormatException e) {
			throw new ApiError(400, "参数错误: " + name);
		}
	}

	private Challenge find(Map<String, String> params) throws ApiError {
		long id = integer(params, "id");
		for (Challenge challenge : challenges) {
			if (challenge.id == id) {
				return challenge;
			}
		}
		throw new ApiError(604, "没有该求败");
	}

	private JSONObject quote(String code) throws Exception {
		return (JSONObject) server.call("tradeInfo", Map.of("code", code == null ? "" : code));
	}

	private double change(String code) throws Exception {
		JSONObject quote = quote(code);
		return quote.getDouble("price") / quote.getDouble("preClose") - 1;
	}

	// ---------------------------------------------------------------- money and records

	private void settle() throws Exception {
		LocalDate today = LocalDate.now(CHINA);
		for (Challenge c : challenges) {
			if (c.active() && day(c.time).isBefore(today)) {
				if (c.challenger == null) {
					c.status = 6;
					continue;
				}
				double fighter = change(c.fighter.code);
				double challenger = change(c.challenger.code);
				c.result = fighter < 0 && challenger < 0 ? 4 : fighter > challenger ? 1 : fighter < challenger ? 2 : 3;
				c.status = 3;
			}
		}
	}

	/** +1 when the side (1 fighter, 2 challenger) of a settled challenge won, -1 when it lost, 0 for a draw. */
	private static int outcome(Challenge c, int side) {
		return c.status != 3 || c.result == 3 || side == 0 ? 0 : c.result == side ? 1 : -1;
	}

	/** The side (1 fighter, 2 challenger) the user fought on, 0 none. */
	private static int sideOf(Challenge c, int uin) {
		return c.fighter.uin == uin ? 1 : c.challenger != null && c.challenger.uin == uin ? 2 : 0;
	}

	/** What the user won or lost in settled challenges and bets. */
	private long profit(int uin) {
		long sum = 0;
		for (Challenge c : challenges) {
			sum += outcome(c, sideOf(c, uin)) * c.money;
			for (Bet bet : c.bets) {
				sum += bet.uin == uin ? outcome(c, bet.side) * bet.money : 0;
			}
		}
		return sum;
	}

	/** What the user may still stake or bet today. */
	private long available(int uin) {
		long money = FUNDS + profit(uin);
		for (Challenge c : challenges) {
			if (c.active()) {
				money -= sideOf(c, uin) != 0 ? c.money : 0;
				for (Bet bet : c.bets) {
					money -= bet.uin == uin ? bet.money : 0;
				}
			}
		}
		return money;
	}

	/** The challenges in play that the user fights in. */
	private int active(int uin) {
		int count = 0;
		for (Challenge c : challenges) {
			count += c.active() && sideOf(c, uin) != 0 ? 1 : 0;
		}
		return count;
	}

	/** Wins and losses of the user's settled challenges. */
	private int[] record(int uin) {
		int[] record = new int[2];
		for (Challenge c : challenges) {
			int outcome = outcome(c, sideOf(c, uin));
			record[0] += outcome > 0 ? 1 : 0;
			record[1] += outcome < 0 ? 1 : 0;
		}
		return record;
	}

	private double winRate(int uin) {
		int[] record = record(uin);
		return record[0] + record[1] == 0 ? 0 : record[0] * 100.0 / (record[0] + record[1]);
	}

	// ---------------------------------------------------------------- answers

	/** A user's row as UserInfo2 reads it. */
	private JSONObject userRow(int uin) throws JSONException {
		JSONObject account = server.accounts.user(uin);
		String name = account == null ? "" : account.optString("nick_name");
		if (name.isEmpty() && account != null) {
			name = account.optString("phone");
		}
		return new JSONObject().put("uin", uin).put("nickName", name).put("index", name.toUpperCase())
				.put("signature", account == null ? "" : account.optString("signature"))
				.put("winRate", String.format("%.2f%%", winRate(uin)));
	}

	private JSONObject side(Challenge c, Side side, int number) throws Exception {
		if (side == null) {
			return new JSONObject().put("uin", 0);
		}
		long money = 0;
		int count = 0;
		for (Bet bet : c.bets) {
			money += bet.side == number ? bet.money : 0;
			count += bet.side == number ? 1 : 0;
		}
		return userRow(side.uin).put("stockCode", side.code).put("declaration", side.declaration).put("money", money)
				.put("gamblerCount", count).put("stock", quote(side.code));
	}

	private JSONObject json(Challenge c) throws Exception {
		long num = c.money * (c.challenger == null ? 1 : 2);
		for (Bet bet : c.bets) {
			num += bet.money;
		}
		return new JSONObject().put("id", c.id).put("time", c.time).put("status", c.status).put("result", c.result)
				.put("money", c.money).put("num", num).put("fighter", side(c, c.fighter, 1))
				.put("challenger", side(c, c.challenger, 2));
	}

	private JSONObject defeats(List<Challenge> list, Map<String, String> params) throws Exception {
		JSONArray array = new JSONArray();
		for (Challenge c : page(list, integer(params, "from"), integer(params, "to"))) {
			array.put(json(c));
		}
		return new JSONObject().put("defeats", array);
	}

	/** defeatList {type, from, to}: today's challenges (1 by the fighter's win rate, 2 by money, 3 newest first), 4 yesterday's. */
	Object list(Map<String, String> params) throws Exception {
		int type = integer(params, "type");
		LocalDate date = LocalDate.now(CHINA).minusDays(type == 4 ? 1 : 0);
		List<Challenge> list = new ArrayList<>();
		for (int i = challenges.size() - 1; i >= 0; i--) {
			if (day(challenges.get(i).time).equals(date)) {
				list.add(challenges.get(i));
			}
		}
		if (type == 1) {
			list.sort(Comparator.comparingDouble((Challenge c) -> winRate(c.fighter.uin)).reversed());
		} else if (type == 2) {
			list.sort(Comparator.comparingLong((Challenge c) -> c.money).reversed());
		}
		return defeats(list, params);
	}

	/** myDefeats {from, to}: the challenges the caller fought in, newest first. */
	Object myDefeats(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		List<Challenge> list = new ArrayList<>();
		for (int i = challenges.size() - 1; i >= 0; i--) {
			if (sideOf(challenges.get(i), uin) != 0) {
				list.add(challenges.get(i));
			}
		}
		return defeats(list, params);
	}

	/** defeatGamblers {id, page, size}: the bets, newest first. */
	Object gamblers(Map<String, String> params) throws Exception {
		List<Bet> bets = new ArrayList<>(find(params).bets);
		Collections.reverse(bets);
		int size = integer(params, "size");
		int from = integer(params, "page") * size;
		JSONArray array = new JSONArray();
		for (Bet bet : page(bets, from, from + size)) {
			array.put(userRow(bet.uin).put("id", bet.id).put("side", bet.side).put("money", bet.money)
					.put("comment", bet.comment).put("time", bet.time));
		}
		return new JSONObject().put("gamblers", array);
	}

	Object summary(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		int[] record = record(uin);
		return new JSONObject().put("winNum", record[0]).put("LoseNum", record[1]).put("profitAndLoss", profit(uin));
	}

	/** A stock the user may fight with. */
	private Side fighter(int uin, Map<String, String> params) throws Exception {
		if (active(uin) > 0) {
			throw new ApiError(602, "每天只能参与一次求败");
		}
		Side side = new Side();
		side.uin = uin;
		side.code = params.get("code");
		side.declaration = params.getOrDefault("declaration", "");
		if (quote(side.code).optInt("state") == 3) {
			throw new ApiError(603, "不得挑选涨停股发起或应战");
		}
		return side;
	}

	/** createDefeat {code, money, declaration}: the new challenge's id. */
	Object create(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		Side side = fighter(uin, params);
		long money = integer(params, "money");
		if (money < 1000 || money % 1000 != 0) {
			throw new ApiError(600, "资金需为1000的倍数");
		}
		if (money > available(uin)) {
			throw new ApiError(601, "资金不足,无法参与求败");
		}
		Challenge c = new Challenge();
		c.id = nextId.incrementAndGet();
		c.time = System.currentTimeMillis();
		c.money = money;
		c.fighter = side;
		challenges.add(c);
		return c.id;
	}

	/** joinDefeat {id, code, declaration}: takes up a challenge with the same money. */
	Object join(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		Challenge c = find(params);
		if (c.status == 7) {
			throw new ApiError(607, "求败已终止,不可加入");
		}
		if (c.status != 1) {
			throw new ApiError(606, "已有用户加入,不可加入");
		}
		if (c.fighter.uin == uin) {
			throw new ApiError(605, "不能应战自己的求败");
		}
		Side side = fighter(uin, params);
		if (c.money > available(uin)) {
			throw new ApiError(601, "资金不足,无法参与求败");
		}
		c.challenger = side;
		c.status = 2;
		return c.id;
	}

	/** betDefeat {id, side, money, declaration}: the new bet's id. */
	Object bet(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		Challenge c = find(params);
		if (c.status == 7) {
			throw new ApiError(607, "求败已终止,不可押注");
		}
		if (c.challenger == null) {
			throw new ApiError(609, "无人应战,不可押注");
		}
		if (c.status != 2) {
			throw new ApiError(611, "求败已结束,不可押注");
		}
		long money = integer(params, "money");
		if (money < 100 || money % 100 != 0) {
			throw new ApiError(600, "押注资金需为100的倍数");
		}
		if (money > available(uin)) {
			throw new ApiError(601, "资金不足,无法押注");
		}
		Bet bet = new Bet();
		bet.id = nextId.incrementAndGet();
		bet.uin = uin;
		bet.side = integer(params, "side") == 1 ? 1 : 2;
		bet.money = money;
		bet.comment = params.getOrDefault("declaration", "");
		bet.time = System.currentTimeMillis();
		c.bets.add(bet);
		return bet.id;
	}

	/** stopDefeat {id}: the fighter calls off a challenge nobody has taken up. */
	Object stop(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		Challenge c = find(params);
		if (c.fighter.uin != uin) {
			throw new ApiError(403, "只有求败方可以终止求败");
		}
		if (c.status != 1) {
			throw new ApiError(610, "已有股友应战，未能终止求败");
		}
		c.status = 7;
		return new JSONObject();
	}

	private Object message(Challenge c, int uin, int to, String message) throws JSONException {
		c.messages.add(new JSONObject().put("uin", uin).put("to", to).put("message", message));
		return new JSONObject();
	}

	/** shareDefeat {id, message}: shows the challenge to all the caller's friends. */
	Object share(Map<String, String> params) throws Exception {
		return message(find(params), server.accounts.session(params), 0, params.getOrDefault("message", ""));
	}

	/** inviteDefeat {id, uins, message}: invites friends to the challenge. */
	Object invite(Map<String, String> params) throws Exception {
		int uin = server.accounts.session(params);
		Challenge c = find(params);
		for (String to : params.getOrDefault("uins", "").split(",")) {
			if (to.isEmpty() || server.accounts.user(Integer.parseInt(to)) == null) {
				throw new ApiError(404, "没有该用户");
			}
			message(c, uin, Integer.parseInt(to), params.getOrDefault("message", ""));
		}
		return new JSONObject();
	}
}
