package com.fenrotro.stub;

import com.fenrotro.util.JsonRNT;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: the *.action endpoints the DAOs post to, on 127.0.0.1:8080 over
 * HTTPS with the test certificate of KEY_STORE (build-res.sh makes it and the trust store the JVM is given).
 * Each request's form field udata (JsonRNT-decoded, then read by {@link Udata}) is answered from
 * the fixed data in stubs/server/stub-data.json and from the state kept here per account
 * (parcels, orders, addresses, coupons, score, feedback, pushed messages, pickup codes).
 * The static warehouse methods (arriveParcel, moveShipment, issuePickupCode, pushMessage,
 * replyFeedback, putVersion) do what staff do on the real server.
 */
public class StubServer {
	public static final int PORT = 8080;
	public static final String DATA_FILE = "stubs/server/stub-data.json";
	public static final String APK_URL = "https://server.example:8080/apk/";
	public static final String KEY_STORE = "target/stub-tls.p12";

	private static final Gson GSON = new Gson();
	private static HttpServer server;
	private static Map<String, Object> data;
	private static int lastId;
	private static Map<String, Map<String, Object>> accounts;
	private static List<Map<String, Object>> parcels, orders, addrs, coupons, feedbacks, pushes, payments, versions;
	private static Map<String, List<Map<String, Object>>> tracks;

	public static void main(String[] args) {
		start();
		System.out.println("stub server on https://127.0.0.1:" + PORT + "/ (data " + DATA_FILE + ")");
	}

	/** Starts the server with fresh state; does nothing when it already runs in this JVM. */
	public static synchronized void start() {
		if (server != null) return;
		try {
			reset();
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(tls()));
			s.createContext("/", StubServer::exchange);
			s.start();
			server = s;
		} catch (IOException | GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Sets up the TLS classes now: the JDK's fail to load once Robolectric has put Conscrypt first.
		ctx.createSSLEngine();
		return ctx;
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
	}

	@SuppressWarnings("unchecked")
	private static void reset() throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)) {
			data = GSON.fromJson(r, Map.class);
		}
		lastId = 0;
		accounts = new LinkedHashMap<String, Map<String, Object>>();
		parcels = new ArrayList<Map<String, Object>>();
		orders = new ArrayList<Map<String, Object>>();
		addrs = new ArrayList<Map<String, Object>>();
		coupons = new ArrayList<Map<String, Object>>();
		feedbacks = new ArrayList<Map<String, Object>>();
		pushes = new ArrayList<Map<String, Object>>();
		payments = new ArrayList<Map<String, Object>>();
		tracks = new HashMap<String, List<Map<String, Object>>>();
		versions = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : list(data, "versions")) {
			putVersion((int) d(v.get("id")), s(v, "versionName"), s(v, "updateText"));
		}
	}

	// ---------------------------------------------------------------- warehouse methods

	/** A registered parcel arrives at the warehouse with its weight (kg). Returns its id, null when no user registered cc. */
	public static synchronized String arriveParcel(String cc, double weight) {
		Map<String, Object> p = find(parcels, "cc", cc);
		if (p == null) return null;
		p.put("cc_status", "已到件");
		p.put("weight", num(weight));
		p.put("comes_at", now());
		return s(p, "id");
	}

	/** A shipment (order id or its shipment number) moves on: adds a track event. False when unknown. */
	public static synchronized boolean moveShipment(String orderIdOrCc, String context) {
		Map<String, Object> o = find(orders, "id", orderIdOrCc);
		if (o == null) o = find(orders, "cc", orderIdOrCc);
		if (o == null) return false;
		track(o, context);
		return true;
	}

	/** Issues the pickup code of a parcel or shipment by its number. Returns the code, null when unknown. */
	public static synchronized String issuePickupCode(String cc) {
		Map<String, Object> o = find(parcels, "cc", cc);
		if (o == null) o = find(orders, "cc", cc);
		if (o == null) return null;
		String code = String.valueOf(100000 + nextId());
		o.put("code", code);
		o.put("at_site", now());
		o.put("b_used", "0");
		return code;
	}

	/** Pushes a message to the device token. Returns the message id (the push's msg_id). */
	public static synchronized String pushMessage(String token, String title, String content) {
		Map<String, Object> m = row("id", nextId() + "", "token", token, "title", title, "rem", content, "at", now(), "b_readed", "0");
		pushes.add(0, m);
		return s(m, "id");
	}

	/** Customer service answers the feedback of account uid. */
	public static synchronized void replyFeedback(String uid, String text) {
		feedbacks.add(row("id", nextId() + "", "uid", uid, "rem", text, "u_id", "kefu", "u_name", "客服", "u_at", now()));
	}

	/** Puts a newer app version (id compared with the app's versionCode). Returns the APK url it serves. */
	public static synchronized String putVersion(int id, String versionName, String updateText) {
		String url = APK_URL + "jyjyhk-" + versionName + ".apk";
		versions.add(row("id", id, "versionName", versionName, "updateText", updateText, "url", url));
		return url;
	}

	/** The push token that account uid's device last sent (phoneGCommitToken), "" before any. */
	public static synchronized String token(String uid) {
		return s(accounts.get(uid), "token");
	}

	// ---------------------------------------------------------------- HTTP

	private static void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		if (path.startsWith("/apk/")) {
			out = apk(path.substring(5));
			type = "application/vnd.android.package-archive";
			if (out == null) {
				out = new byte[0];
				code = 404;
			}
		} else {
			Map<String, String> form = form(ex);
			String udata = form.containsKey("udata") ? form.get("udata") : form.get("data");
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
			Map<String, Object> reply;
			try {
				reply = answer(name, Udata.parse(JsonRNT.getInstance().rntDecode(udata == null ? "" : udata)));
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = err("500", "服务器系统异常");
			}
			out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		}
		String body = new String(b.toByteArray(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) body = query + "&" + body;
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static synchronized byte[] apk(String file) {
		for (Map<String, Object> v : versions) {
			if (s(v, "url").endsWith("/" + file)) {
				return ("PK\u0003\u0004stub apk " + s(v, "versionName")).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- endpoints

	private static synchronized Map<String, Object> answer(String name, Map<String, Object> q) {
		switch (name) {
		case "phoneGReg": return reg(q);
		case "phoneGCommitPwdEmail": return pwdEmail(q);
		case "phoneGTrackCoNews": return news(q);
		case "phoneGWebkvs": return webkvs();
		case "phoneGTrackSiteAddr": return siteAddr();
		case "phoneGTrackPreSite": return preSite(q);
		case "phoneGTrackDos": return dos(q, accounts.get(g(q, "uid")));
		case "phoneGTrackDoinfos": return doinfos();
		case "phoneGTrackPushs": return pushList(q);
		case "phoneGTrackPush": return pushOne(q);
		case "phoneGCommitPushRead": return pushRead(q);
		case "phoneGUpdateVersion": return version();
		}
		Map<String, Object> a = accounts.get(g(q, "uid"));
		if (a == null) a = find(new ArrayList<Map<String, Object>>(accounts.values()), "uname_id", g(q, "uname_id"));
		if (a == null) return err("1102", "账号不存在");
		switch (name) {
		case "phoneGMgrUInfo": return uinfo(a, q);
		case "phoneUMgrUInfo": return uinfoSave(a, q);
		case "phoneUMgrUPwd": return pwd(a, q);
		case "phoneGMyInfo": return myInfo(a, q);
		case "phoneGCommitToken": a.put("token", g(q, "token_new")); return ok("更新成功");
		case "phoneGTrackBags": return bags(a, q);
		case "phoneGCommitBag": return bagSave(a, q);
		case "phoneGDeleteBag": return bagDelete(a, q);
		case "phoneGCustAddr": return addrList(a);
		case "phoneGCommitCustAddr": return addrSave(a, q, null);
		case "phoneUCustAddr": return addrSave(a, q, addrOf(a, q));
		case "phoneGDeleteCustAddr": return addrDelete(a, q);
		case "phoneGTrackDoaccs": return doaccs(a);
		case "phoneGCommitOrder": return order(a, q);
		case "phoneGTrackBillsOpt":
		case "phoneGTrackBills": return bills(a);
		case "phoneGTrackBillsDtl": return billDtl(a, q, false);
		case "phoneGTrackDtl": return billDtl(a, q, true);
		case "phoneGTrackDoWeb": return doWeb(a, q);
		case "phoneGCommitPay": return pay(a, q);
		case "phoneGInitPay":
		case "phoneGCommitWebPay": return initPay(a, q);
		case "phoneGPayed": return payed(a, q);
		case "phoneGTrackCoupon": return couponList(a);
		case "phoneGTrackCodes": return codes(a);
		case "phoneUMgrKhan": return feedback(a, q);
		case "phoneGTrackFeeBacks": return feedbackList(a);
		}
		return err("400", "请求参数格式错误");
	}

	// accounts

	private static Map<String, Object> reg(Map<String, Object> q) {
		String uname = g(q, "uname").trim();
		String pwd = g(q, "pwd", "upwd", "password");
		if ("".equals(uname)) return err("1101", "账号格式错误");
		Map<String, Object> a = find(new ArrayList<Map<String, Object>>(accounts.values()), "uname", uname);
		String msg = "登录成功";
		if (a != null && !pwd.equals(s(a, "pwd"))) return err("1103", "密码错误");
		if (a == null) {
			if ("".equals(pwd)) return err("400", "请输入密码");
			String uid = nextId() + "";
			a = row("uid", uid, "uname_id", "u" + uid, "uname", uname, "pwd", pwd, "phone", "", "linkman", "", "address", "",
					"nation", "", "city", "", "post_code", "", "email", "", "b_email", "0", "link_wx", "", "token", "", "resets", 0);
			Map<String, Object> nu = map(data, "new_user");
			a.put("score", (int) d(nu.get("score")));
			accounts.put(uid, a);
			for (Map<String, Object> c : list(nu, "coupons")) {
				Calendar end = Calendar.getInstance();
				end.add(Calendar.DAY_OF_MONTH, (int) d(c.get("days")));
				String id = nextId() + "";
				coupons.add(row("id", id, "uid", uid, "code", "CP" + id, "money", s(c, "money"), "money_mini", s(c, "money_mini"),
						"tye", s(c, "tye"), "at_e", time(end.getTime()), "b_used", "0"));
			}
			msg = "注册成功";
		}
		Map<String, Object> e = map(data, "employee");
		Map<String, Object> r = ok(msg);
		r.put("data", row("uid", s(a, "uid"), "uname_id", s(a, "uname_id"), "uname", s(a, "uname"), "employee_id", s(e, "employee_id"),
				"employee_name", s(e, "employee_name"), "site_id", s(e, "site_id"), "site_name", s(e, "site_name"), "b_guoji", s(e, "b_guoji")));
		return r;
	}

	private static Map<String, Object> pwdEmail(Map<String, Object> q) {
		String uname = g(q, "uname").trim();
		for (Map<String, Object> a : accounts.values()) {
			if (uname.equals(s(a, "uname")) || uname.equals(s(a, "uname_id"))) {
				a.put("resets", (int) d(a.get("resets")) + 1);
				return ok("稍后将密码以邮件方式发送致您的邮箱");
			}
		}
		return err("1102", "账号不存在");
	}

	private static final String[] PROFILE = { "phone", "linkman", "address", "nation", "city", "post_code", "email", "b_email", "link_wx" };

	private static Map<String, Object> uinfo(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> u = row("k_no", (int) d(kno(q)));
		for (String k : PROFILE) u.put(k, s(a, k));
		u.put("address", enc(s(a, "address")));
		return ok("", "data", one(u));
	}

	private static Map<String, Object> uinfoSave(Map<String, Object> a, Map<String, Object> q) {
		for (String k : PROFILE) {
			if (q.containsKey(k)) a.put(k, g(q, k));
		}
		return ok("更新成功");
	}

	private static Map<String, Object> pwd(Map<String, Object> a, Map<String, Object> q) {
		if (!g(q, "pwd_old").equals(s(a, "pwd"))) return err("1103", "原密码错误");
		if ("".equals(g(q, "pwd_new"))) return err("400", "请输入新密码");
		a.put("pwd", g(q, "pwd_new"));
		return ok("更新成功");
	}

	private static Map<String, Object> myInfo(Map<String, Object> a, Map<String, Object> q) {
		int score = (int) d(a.get("score"));
		String level = "";
		for (Object l : (List<?>) data.get("levels")) {
			if (score >= d(((List<?>) l).get(0))) level = String.valueOf(((List<?>) l).get(1));
		}
		double money = 0;
		List<Map<String, Object>> cs = unused(a);
		for (Map<String, Object> c : cs) money += d(c.get("money"));
		return ok("", "data", one(row("id", s(a, "uid"), "k_no", (int) d(kno(q)), "uname", s(a, "uname"), "ucode", level,
				"uscore", score + "", "uc_cnt", cs.size() + "", "uc_money", num(money), "unew_money", kv("coupon_invite_money_nc"))));
	}

	// parcels

	private static Map<String, Object> bags(Map<String, Object> a, Map<String, Object> q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : mine(parcels, a)) {
			if (!"0".equals(g(q, "uq_type")) || "".equals(s(p, "order_id"))) l.add(p);
		}
		return ok("", "data", l, "data_kvs", list(data, "kvs"));
	}

	private static Map<String, Object> bagSave(Map<String, Object> a, Map<String, Object> q) {
		String cc = g(q, "cc").trim();
		if ("".equals(cc)) return err("400", "请输入快递单号");
		Map<String, Object> p = find(parcels, "cc", cc);
		if (p != null && !s(p, "uid").equals(s(a, "uid"))) return err("400", "该单号已被其他用户登记");
		if (p != null && !"".equals(s(p, "order_id"))) return err("400", "包裹已下单,不能修改");
		if (p != null && "add".equals(g(q, "op"))) return err("400", "该单号已登记");
		if (p == null && "edit".equals(g(q, "op"))) return err("300", "没有记录");
		if (p == null) {
			String id = nextId() + "";
			p = row("id", id, "uid", s(a, "uid"), "k_no", kno(q), "cc", cc, "cc_status", "未到件", "comes_at", "", "weight", "0",
					"b_cb", "0", "imgname", "", "w_max", "0", "b_img", "0", "seq", Integer.parseInt(id), "order_id", "");
			parcels.add(p);
		}
		String[][] fields = { { "traffic_co_name", "co_name", "coname" }, { "goods_type", "goodstype" }, { "rem" } };
		for (String[] f : fields) {
			// each field that the request carries is stored, empty or not
			boolean carried = false;
			for (String k : f) carried |= q.containsKey(k);
			if (carried || !p.containsKey(f[0])) p.put(f[0], g(q, f));
		}
		Map<String, Object> site = find(list(data, "sites"), "id", g(q, "site_id", "siteid"));
		if (site == null) site = find(list(data, "sites"), "name", g(q, "site_name"));
		if (site == null && "".equals(s(p, "site_id"))) site = find(list(data, "sites"), "id", s(map(data, "employee"), "site_id"));
		if (site != null) {
			p.put("site_id", s(site, "id"));
			p.put("site_name", s(site, "name"));
		}
		return ok("更新成功");
	}

	private static Map<String, Object> bagDelete(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> p = find(mine(parcels, a), "cc", g(q, "cc"));
		if (p == null) return err("300", "没有记录");
		if (!"".equals(s(p, "order_id"))) return err("400", "包裹已下单,不能删除");
		parcels.remove(p);
		return ok("删除成功");
	}

	// receiving addresses

	private static Map<String, Object> addrOf(Map<String, Object> a, Map<String, Object> q) {
		List<Map<String, Object>> l = myAddrs(a);
		Map<String, Object> r = find(l, "id", g(q, "addr_id", "acc_id", "address_id", "accaddr_id", "aid", "id"));
		return r != null ? r : l.isEmpty() ? null : l.get(0);
	}

	// the account's addresses, the default first
	private static List<Map<String, Object>> myAddrs(Map<String, Object> a) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : mine(addrs, a)) {
			if ("1".equals(s(r, "b_def"))) l.add(0, r); else l.add(r);
		}
		return l;
	}

	private static Map<String, Object> addrRow(Map<String, Object> r) {
		Map<String, Object> c = new LinkedHashMap<String, Object>(r);
		c.put("address", enc(s(r, "address")));
		return c;
	}

	private static Map<String, Object> addrList(Map<String, Object> a) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : myAddrs(a)) l.add(addrRow(x));
		return ok("", "data", l);
	}

	private static final String[] ADDR = { "phone", "linkman", "address", "post_code", "nation", "city", "idcard" };

	private static Map<String, Object> addrSave(Map<String, Object> a, Map<String, Object> q, Map<String, Object> r) {
		if (r == null && q.containsKey("id")) return err("300", "没有记录");
		if (r == null) {
			if ("".equals(g(q, "linkman").trim())) return err("400", "请输入收件人");
			r = row("id", nextId() + "", "uid", s(a, "uid"), "b_def", myAddrs(a).isEmpty() ? "1" : "0");
			for (String k : ADDR) r.put(k, "");
			addrs.add(r);
		}
		for (String k : ADDR) {
			if (q.containsKey(k)) r.put(k, g(q, k));
		}
		if ("1".equals(g(q, "b_def"))) {
			for (Map<String, Object> x : mine(addrs, a)) x.put("b_def", "0");
			r.put("b_def", "1");
		}
		return ok("更新成功");
	}

	private static Map<String, Object> addrDelete(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> r = addrOf(a, q);
		if (r == null) return err("300", "没有记录");
		addrs.remove(r);
		List<Map<String, Object>> l = myAddrs(a);
		if ("1".equals(s(r, "b_def")) && !l.isEmpty()) l.get(0).put("b_def", "1");
		return ok("删除成功");
	}

	// orders

	private static Map<String, Object> doaccs(Map<String, Object> a) {
		List<Map<String, Object>> def = new ArrayList<Map<String, Object>>(), other = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : myAddrs(a)) ("1".equals(s(r, "b_def")) ? def : other).add(addrRow(r));
		return ok("", "data_def", def, "data_addr", other, "data_kjlx", packTypes(), "data_kvs", list(data, "kvs"));
	}

	private static List<Map<String, Object>> packTypes() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object t : (List<?>) data.get("pack_types")) l.add(row("cc_type", t));
		return l;
	}

	private static Map<String, Object> doinfos() {
		return ok("", "data_kjlx", packTypes(), "data_info", data.get("pack_info"));
	}

	// the destination asked for, else the first one
	private static String dest(Map<String, Object> q) {
		String dt = g(q, "dt", "dest", "dest_name", "dest_name_src");
		return find(list(data, "destinations"), "name", dt) != null ? dt : s(list(data, "destinations").get(0), "name");
	}

	// the weight asked for, else the total weight of the parcels named in the request
	private static double weight(Map<String, Object> q, Map<String, Object> a) {
		String w = g(q, "wt", "weight");
		if (!"".equals(w)) return d(w);
		double t = 0;
		for (Map<String, Object> p : pickedBags(a, q)) t += d(p.get("weight"));
		return t;
	}

	/** Freight of company c: its first-weight rate for the first kg plus its next-weight rate for each further started kg; -1 when c does not serve dt. */
	private static double fee(Map<String, Object> c, String dt, double w) {
		List<?> r = (List<?>) map(c, "rates").get(dt);
		if (r == null) return -1;
		if (w <= 0) return 0;
		return d(r.get(0)) + (Math.ceil(w) - 1) * d(r.get(1));
	}

	private static Map<String, Object> dos(Map<String, Object> q, Map<String, Object> a) {
		String dt = dest(q);
		double w = weight(q, a);
		List<Map<String, Object>> dests = new ArrayList<Map<String, Object>>(), cos = new ArrayList<Map<String, Object>>(),
				fees = new ArrayList<Map<String, Object>>(), sites = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : list(data, "destinations")) dests.add(row("py", s(d, "py"), "dest_name", s(d, "name")));
		for (Map<String, Object> c : list(data, "companies")) {
			double f = fee(c, dt, w);
			if (f < 0) continue;
			List<?> r = (List<?>) map(c, "rates").get(dt);
			cos.add(row("id", s(c, "id"), "co_id", s(c, "co_id"), "k_no", kno(q), "code", s(c, "code"), "name", s(c, "name"),
					"rem", s(c, "rem"), "name_ft", s(c, "name_ft"), "w_first", num(d(r.get(0))), "w_next", num(d(r.get(1)))));
			fees.add(row("co", s(c, "name"), "fee", num(f), "rem", s(c, "rem"), "wt", num(Math.ceil(w)), "dt", dt, "imgname", s(c, "imgname")));
		}
		for (Map<String, Object> s : list(data, "sites")) sites.add(row("id", s(s, "id"), "name", s(s, "name")));
		return ok("", "data_dest", dests, "data_traffic", cos, "data_fee", fees, "data_site", sites, "data_kvs", list(data, "kvs"));
	}

	// the account's parcels named (by id or number) in the request's bag list
	private static List<Map<String, Object>> pickedBags(Map<String, Object> a, Map<String, Object> q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		if (a == null) return l;
		Object v = null;
		for (String k : new String[] { "bags", "bag_ids", "bagids", "ids", "bag_id", "ccs", "cc" }) {
			if (q.containsKey(k)) { v = q.get(k); break; }
		}
		List<String> keys = new ArrayList<String>();
		if (v instanceof List) {
			for (Object o : (List<?>) v) keys.add(o instanceof Map ? g(cast(o), "id", "cc") : String.valueOf(o));
		} else if (v != null) {
			for (String k : String.valueOf(v).split("[,;\\s]+")) keys.add(k);
		}
		for (Map<String, Object> p : mine(parcels, a)) {
			if (keys.contains(s(p, "id")) || keys.contains(s(p, "cc"))) l.add(p);
		}
		return l;
	}

	private static Map<String, Object> order(Map<String, Object> a, Map<String, Object> q) {
		List<Map<String, Object>> bl = pickedBags(a, q);
		if (bl.isEmpty()) return err("400", "请选择包裹");
		List<Map<String, Object>> bad = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : bl) {
			if (!"已到件".equals(s(p, "cc_status")) || !"".equals(s(p, "order_id"))) bad.add(p);
		}
		if (!bad.isEmpty()) return err("304", "包裹未到件或已下单", "data_bag", bad);
		Map<String, Object> ad = addrOf(a, q);
		if (ad == null) return err("400", "请选择收货地址");
		String co = g(q, "co", "co_name", "traffic_co", "co_id", "coname");
		Map<String, Object> c = null;
		for (Map<String, Object> x : list(data, "companies")) {
			if (co.equals(s(x, "name")) || co.equals(s(x, "id")) || co.equals(s(x, "code")) || co.equals(s(x, "co_id"))) c = x;
		}
		if (c == null) return err("400", "请选择物流公司");
		String dt = dest(q);
		double w = 0;
		for (Map<String, Object> p : bl) w += d(p.get("weight"));
		double f = fee(c, dt, w);
		if (f < 0) return err("400", s(c, "name") + "不发往" + dt);
		String id = nextId() + "";
		String type = g(q, "cc_type", "bag_type", "dotype", "do_type", "pack_type", "pro");
		Map<String, Object> o = row("id", id, "uid", s(a, "uid"), "k_no", kno(q), "cc", s(c, "code") + (80000000 + Integer.parseInt(id)),
				"co_name", s(c, "name"), "piece", bl.size() + "", "weight", num(w), "fee_freight", num(f), "rec_at", now(),
				"order_type", "集运", "opt_at", "", "opt_content", "", "bill_status", "待付款", "accept_man", s(ad, "linkman"),
				"accept_man_phone", s(ad, "phone"), "accept_man_address", s(ad, "address"), "rem", g(q, "rem"),
				"weight_bill", num(Math.ceil(w)), "fee_bill", num(f), "bill_rem", "", "b_pay", "0", "b_pay_cust", "0", "b_web", "0",
				"imgname", "", "b_sign", "0", "cnt_f", bl.size() + "", "b_img", "0", "dest_name_src", dt, "pro", type, "bfee_unit", "RMB");
		orders.add(0, o);
		for (Map<String, Object> p : bl) {
			p.put("order_id", id);
			p.put("cc_status", "已下单");
		}
		track(o, "订单已提交,等待打包");
		Map<String, Object> r = ok("下单成功", "data", one(o), "data_kvs", list(data, "kvs"));
		r.put("orderid", id);
		return r;
	}

	private static Map<String, Object> bills(Map<String, Object> a) {
		return ok("", "data", mine(orders, a), "data_kvs", list(data, "kvs"));
	}

	private static Map<String, Object> billDtl(Map<String, Object> a, Map<String, Object> q, boolean events) {
		Map<String, Object> o = find(mine(orders, a), "id", g(q, "orderid", "order_id", "oid", "id"));
		if (o == null) return err("300", "没有记录");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		if (events) {
			l.addAll(tracks.get(s(o, "id")));
			Collections.reverse(l);
		} else {
			for (Map<String, Object> p : parcels) {
				if (s(o, "id").equals(s(p, "order_id"))) l.add(p);
			}
		}
		return ok("", "data_main", one(o), "data", l, "data_kvs", list(data, "kvs"));
	}

	private static void track(Map<String, Object> o, String context) {
		String at = now();
		List<Map<String, Object>> l = tracks.get(s(o, "id"));
		if (l == null) tracks.put(s(o, "id"), l = new ArrayList<Map<String, Object>>());
		l.add(row("time", at, "context", context));
		o.put("opt_at", at);
		o.put("opt_content", context);
	}

	// payment

	private static Map<String, Object> payOrder(Map<String, Object> a, Map<String, Object> q) {
		return find(mine(orders, a), "id", g(q, "orderid", "order_id", "oid"));
	}

	// money value of the account's score, at most max
	private static double scoreMoney(Map<String, Object> a, double max) {
		return Math.min(d(a.get("score")) / d(data.get("score_per_yuan")), Math.max(max, 0));
	}

	private static Map<String, Object> doWeb(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> o = payOrder(a, q);
		if (o == null) return err("300", "没有记录");
		double fee = d(o.get("fee_bill"));
		List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>(), ch = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : unused(a)) {
			if (d(c.get("money_mini")) <= fee) cs.add(c);
		}
		for (Map<String, Object> c : list(data, "channels")) {
			Map<String, Object> x = new LinkedHashMap<String, Object>(c);
			x.put("mount", num(fee * d(c.get("rate"))));
			ch.add(x);
		}
		Map<String, Object> r = ok("", "data", cs, "data_kvs", list(data, "kvs"), "data_channel", ch);
		r.putAll(row("fee_bill", num(fee), "coupon_id", "", "coupon_money", "0", "fee_last", num(fee), "i_score", s(a, "score"),
				"d_feescore", num(scoreMoney(a, fee)), "rem", kv("pay_link")));
		return r;
	}

	/** {amount due, score used} after coupon cid and, with b_score 1, the score; null when the coupon can't be used. */
	private static double[] due(Map<String, Object> a, Map<String, Object> o, Map<String, Object> q) {
		double left = d(o.get("fee_bill"));
		String cid = g(q, "cid");
		if (!"".equals(cid)) {
			Map<String, Object> c = find(unused(a), "id", cid);
			if (c == null || d(c.get("money_mini")) > left) return null;
			left -= d(c.get("money"));
		}
		double sm = "1".equals(g(q, "b_score")) ? scoreMoney(a, left) : 0;
		return new double[] { Math.max(round(left - sm), 0), Math.round(sm * d(data.get("score_per_yuan"))) };
	}

	private static void settle(Map<String, Object> a, Map<String, Object> o, String cid, double scoreUsed, double paid, boolean cod) {
		Map<String, Object> c = find(coupons, "id", cid);
		if (c != null) c.put("b_used", "1");
		a.put("score", (int) (d(a.get("score")) - scoreUsed + Math.floor(paid)));
		o.put(cod ? "b_pay_cust" : "b_pay", "1");
		o.put("bill_status", cod ? "货到付款" : "已付款");
		track(o, cod ? "已选择货到付款,等待发货" : "订单已付款,等待发货");
	}

	private static Map<String, Object> pay(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> o = payOrder(a, q);
		if (o == null) return err("300", "没有记录");
		if (!"待付款".equals(s(o, "bill_status"))) return err("400", "订单已付款");
		double[] due = due(a, o, q);
		if (due == null) return err("400", "优惠券不可用");
		boolean cod = "daofu".equals(g(q, "pay_tye"));
		if ("shop".equals(g(q, "pay_tye"))) {
			if ("".equals(g(q, "feeno").trim())) return err("400", "请输入付款单号");
			o.put("bill_rem", "付款单号:" + g(q, "feeno"));
		} else if (!cod && due[0] > 0) {
			return err("400", "应付金额" + num(due[0]) + ",请选择支付方式");
		}
		settle(a, o, g(q, "cid"), due[1], cod ? 0 : due[0], cod);
		if ("1".equals(g(q, "b_pay_cust"))) o.put("b_pay_cust", "1");
		return ok("下单成功");
	}

	private static Map<String, Object> initPay(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> o = payOrder(a, q);
		if (o == null) return err("300", "没有记录");
		if (!"待付款".equals(s(o, "bill_status"))) return err("400", "订单已付款");
		double[] due = due(a, o, q);
		if (due == null) return err("400", "优惠券不可用");
		String me = "P" + nextId();
		String amount = num(due[0]);
		payments.add(row("me_id", me, "uid", s(a, "uid"), "order_id", s(o, "id"), "amount", amount, "cid", g(q, "cid"), "score", due[1]));
		String now = now();
		String biz = "{\"out_trade_no\":\"" + me + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"运费" + s(o, "cc")
				+ "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
		String sign = "app_id=2021000000000000&biz_content=" + url(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
				+ "&sign_type=RSA2&timestamp=" + url(now) + "&version=1.0&sign=stub";
		// WeChat's pay request: sign is the prepayId, then appId, partnerId, nonceStr, timeStamp and its sign
		boolean wx = "wechat".equals(s(find(list(data, "channels"), "id", g(q, "channelid")), "name"));
		return ok("", "data", one(row("me_id", me, "fee_native", amount, "ctye", kv("ctye_s"), "title", "运费" + s(o, "cc"),
				"sign", wx ? "wx" + me : sign, "p_one", "wx0000000000000000", "p_two", "1900000000", "p_three", me,
				"p_four", String.valueOf(System.currentTimeMillis() / 1000), "p_five", "stub")));
	}

	private static Map<String, Object> payed(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> p = find(payments, "me_id", g(q, "pay_id"));
		Map<String, Object> o = p == null ? null : find(mine(orders, a), "id", s(p, "order_id"));
		if (o == null) return err("300", "没有记录");
		if ("1".equals(s(o, "b_pay"))) return ok("下单成功");
		o.put("bill_rem", "支付单号:" + g(q, "out_id"));
		settle(a, o, s(p, "cid"), d(p.get("score")), d(p.get("amount")), false);
		return ok("下单成功");
	}

	// coupons, pickup codes, feedback

	private static List<Map<String, Object>> unused(Map<String, Object> a) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : mine(coupons, a)) {
			if ("0".equals(s(c, "b_used")) && s(c, "at_e").compareTo(now()) > 0) l.add(c);
		}
		return l;
	}

	private static Map<String, Object> couponList(Map<String, Object> a) {
		return ok("", "data", unused(a));
	}

	private static Map<String, Object> codes(Map<String, Object> a) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(mine(parcels, a));
		all.addAll(mine(orders, a));
		for (Map<String, Object> p : all) {
			if (p.containsKey("code")) l.add(row("id", s(p, "id"), "cc", s(p, "cc"), "code", s(p, "code"), "at_site", s(p, "at_site"), "b_used", s(p, "b_used")));
		}
		return ok("", "data", l);
	}

	private static Map<String, Object> feedback(Map<String, Object> a, Map<String, Object> q) {
		if ("".equals(g(q, "rem").trim())) return err("400", "请输入内容");
		String uid = g(q, "u_id");
		feedbacks.add(row("id", nextId() + "", "uid", s(a, "uid"), "rem", g(q, "rem"), "u_id", "".equals(uid) ? s(a, "uname_id") : uid,
				"u_name", g(q, "u_name"), "u_at", now()));
		return ok("插入成功");
	}

	private static Map<String, Object> feedbackList(Map<String, Object> a) {
		List<Map<String, Object>> own = new ArrayList<Map<String, Object>>(), re = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : mine(feedbacks, a)) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(f);
			c.put("k_no", "");
			c.put("rem", tel(s(f, "rem")));
			("kefu".equals(s(f, "u_id")) ? re : own).add(c);
		}
		return ok("", "data_title", own, "data_dtl", re);
	}

	// news, pushed messages, settings, sites, versions

	private static Map<String, Object> news(Map<String, Object> q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : list(data, "news")) {
			l.add(0, row("id", s(n, "id"), "k_no", kno(q), "title", s(n, "title"), "rem", tel(s(n, "rem")), "at", s(n, "at")));
		}
		return ok("", "data", l);
	}

	private static Map<String, Object> pushList(Map<String, Object> q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : pushes) {
			if (s(m, "token").equals(g(q, "utoken"))) {
				l.add(row("id", s(m, "id"), "title", s(m, "title"), "rem", tel(s(m, "rem")), "at", s(m, "at"), "b_readed", s(m, "b_readed")));
			}
		}
		return ok("", "data", l);
	}

	private static Map<String, Object> pushOne(Map<String, Object> q) {
		Map<String, Object> m = find(pushes, "id", g(q, "data_id"));
		if (m == null) return err("300", "没有记录");
		return ok("", "data", one(row("id", s(m, "id"), "title", s(m, "title"), "msg_content", s(m, "rem"), "at", s(m, "at"))));
	}

	private static Map<String, Object> pushRead(Map<String, Object> q) {
		Map<String, Object> m = find(pushes, "id", g(q, "data_id"));
		if (m == null) return err("300", "没有记录");
		m.put("b_readed", "1");
		return ok("更新成功");
	}

	private static Map<String, Object> webkvs() {
		return ok("", "data", list(data, "contacts"), "data_kvs", list(data, "kvs"), "data_areacode", list(data, "areacodes"));
	}

	private static Map<String, Object> siteAddr() {
		return ok("", "data", list(data, "sites"));
	}

	private static Map<String, Object> preSite(Map<String, Object> q) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : list(data, "sites")) {
			l.add(row("id", s(s, "id"), "k_no", kno(q), "code", s(s, "code"), "name", s(s, "name"), "py", "所有"));
		}
		return ok("", "data", l);
	}

	private static Map<String, Object> version() {
		Map<String, Object> v = versions.get(0);
		for (Map<String, Object> x : versions) {
			if (d(x.get("id")) > d(v.get("id"))) v = x;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>(v);
		r.put("updateText", enc(s(v, "updateText")));
		return ok("", "data", r);
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> m = row("status", "200", "message", msg);
		m.putAll(row(kv));
		return m;
	}

	private static Map<String, Object> err(String status, String msg, Object... kv) {
		Map<String, Object> m = row("status", status, "message", msg);
		m.putAll(row(kv));
		return m;
	}

	private static List<Map<String, Object>> one(Map<String, Object> m) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		l.add(m);
		return l;
	}

	// first of the keys present in the request, as text ("" when none)
	private static String g(Map<String, Object> q, String... keys) {
		for (String k : keys) {
			Object v = q.get(k);
			if (v != null) return String.valueOf(v);
		}
		return "";
	}

	private static String s(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
	}

	private static double d(Object v) {
		try {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static String num(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String kno(Map<String, Object> q) {
		String k = g(q, "kno", "k_no");
		return "".equals(k) ? "0" : k;
	}

	private static String kv(String k) {
		return s(find(list(data, "kvs"), "k", k), "v");
	}

	private static String enc(String v) {
		return JsonRNT.getInstance().rntEncode(v);
	}

	// line breaks of a text as the app's "teldavio" marker
	private static String tel(String v) {
		return v.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "teldavio");
	}

	private static String url(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static int nextId() {
		return ++lastId;
	}

	private static String now() {
		return time(new Date());
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
		for (Map<String, Object> m : l) {
			if (s(m, k).equals(v)) return m;
		}
		return null;
	}

	private static List<Map<String, Object>> mine(List<Map<String, Object>> l, Map<String, Object> a) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : l) {
			if (s(m, "uid").equals(s(a, "uid"))) r.add(m);
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> map(Map<String, Object> m, String k) {
		return cast(m.get(k));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		return (List<Map<String, Object>>) m.get(k);
	}
}
