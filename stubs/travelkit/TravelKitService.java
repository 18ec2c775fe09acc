/*
 * STAND-IN, not the real service: a small replacement of the TravelKit web service that the app
 * posts its quotes and purchases to (PBCPlanManager: <server>calculatepremium and <server>contract).
 * It listens on the loopback address only. Its rates are its own. The contract call charges a card,
 * so like every billing stand-in it answers unpaid (card declined), always; only a test may
 * override charge() to answer paid.
 *
 * Start it on its own:
 *   mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=travelkit.TravelKitService -Dexec.args=8088
 * and point the app at it with the system property travelkit.server=http://127.0.0.1:8088/
 */
package travelkit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelKitService {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private final HttpServer server;
	private final AtomicInteger contracts = new AtomicInteger(1000);
	/** The last request body each path received, for a look at what the app sent. */
	public volatile JSONObject lastQuote, lastContract;

	public TravelKitService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/calculatepremium", ex -> answer(ex, true));
		server.createContext("/contract", ex -> answer(ex, false));
	}

	public static void main(String[] args) throws IOException {
		TravelKitService s = new TravelKitService(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		s.server.start();
		System.out.println("TravelKit stand-in at " + s.url());
	}

	public TravelKitService start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The server address the app is pointed at, ending with a slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void answer(HttpExchange ex, boolean quote) throws IOException {
		JSONObject reply;
		try {
			JSONObject req = new JSONObject(read(ex.getRequestBody()));
			if (quote) {
				lastQuote = req;
				reply = premium(req);
			} else {
				lastContract = req;
				reply = contract(req);
			}
		} catch (JSONException | ParseException | RuntimeException e) {
			reply = error(e.getMessage());
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/json");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Daily rate per traveller by age at the start (1.50 up to 40, 2.50 up to 60, 4.00 over), times
	 * the days covered; each optional benefit code adds 0.50 per traveller a day; a trip cost adds
	 * 6% of it. A discount code takes 10% off, a member id 5%.
	 */
	protected JSONObject premium(JSONObject req) throws JSONException, ParseException {
		String missing = missing(req, "SelectedPlan", "StartDate", "BirthDate", "EndDate");
		if (missing != null)
			return error(missing + " is missing");
		Date start = day(req.getString("StartDate"));
		int days = (int) ((day(req.getString("EndDate")).getTime() - start.getTime()) / DAY_MS) + 1;
		if (days < 1)
			return error("EndDate is before StartDate");
		JSONArray deps = req.optJSONArray("DependentDetails");
		int travellers = 1 + (deps == null ? 0 : deps.length());
		double total = rate(req.getString("BirthDate"), start) * days;
		for (int i = 0; deps != null && i < deps.length(); i++)
			total += rate(deps.getJSONObject(i).getString("DependentBirthDate"), start) * days;
		JSONArray codes = req.optJSONArray("OptionBenefitList");
		total += (codes == null ? 0 : codes.length()) * 0.50 * travellers * days;
		total += 0.06 * Double.parseDouble(req.optString("TripCost", "0"));
		int percent = (req.optString("PBCDiscountCode").isEmpty() ? 0 : 10) + (req.optString("PBCMemberId").isEmpty() ? 0 : 5);
		double discount = total * percent / 100;
		return new JSONObject().put("Error", false).put("Total", money(total)).put("DiscountAmount", money(discount))
				.put("DiscountPercentage", String.valueOf(percent)).put("Premium", money(total - discount));
	}

	/** Charges the card; a paid charge gives the certificate built from the request. */
	protected JSONObject contract(JSONObject req) throws JSONException, ParseException {
		if (!charge(req.getJSONObject("PaymentContractDetails")))
			return error("The card was declined").put("PaymentError", true).put("ContractNumber", "");
		JSONObject quote = premium(req);
		if (quote.getBoolean("Error"))
			return quote.put("ContractNumber", "");
		Date start = day(req.getString("StartDate"));
		String end = req.optString("EndDate");
		JSONObject cert = new JSONObject().put("Error", false).put("PaymentError", false)
				.put("ContractNumber", "TK" + contracts.incrementAndGet())
				.put("SelectedPlan", Integer.parseInt(req.getString("SelectedPlan")))
				.put("PlanName", "Plan " + req.getString("SelectedPlan"))
				.put("CoverageType", Integer.parseInt(req.optString("CoverageType", "1")))
				.put("StartDate", req.getString("StartDate")).put("EndDate", end)
				.put("TripLength", String.valueOf((day(end).getTime() - start.getTime()) / DAY_MS + 1))
				.put("ApplyDate", new SimpleDateFormat("yyyyMMdd", Locale.CANADA).format(new Date()))
				.put("FirstName", req.optString("FirstName")).put("LastName", req.optString("LastName"))
				.put("HomePhone", req.optString("HomePhone")).put("Email", req.optString("Email"))
				.put("CdnAddress", req.optString("PurchaserAddress2")).put("CdnCity", req.optString("PurchaserCity"))
				.put("CdnProvince", req.optString("PurchaserProvince")).put("CdnPostal", req.optString("PurchaserPostal"))
				.put("CdnCountry", "Canada")
				.put("MailAddress", req.optString("MailAddress2")).put("MailCity", req.optString("MailCity"))
				.put("MailProvince", req.optString("MailProvince")).put("MailPostal", req.optString("MailPostal"))
				.put("MailCountry", req.optString("MailCountry"))
				.put("TripCost", req.optString("TripCost", "0")).put("Premium", quote.getString("Total"))
				.put("DiscountAmount", quote.getString("DiscountAmount")).put("AmountPaid", quote.getString("Premium"))
				.put("GroupNumber", req.optString("PBCGroup")).put("Status", "Active")
				.put("PaymentType", "Credit card").put("Agent", "TravelKit").put("Beneficiary", "Estate");
		if (!req.optString("PBCDiscountCode").isEmpty())
			cert.put("DiscountAppliedData", new JSONArray().put(req.getString("PBCDiscountCode")));
		JSONArray benefits = new JSONArray();
		JSONArray codes = req.optJSONArray("OptionBenefitList");
		for (int i = 0; codes != null && i < codes.length(); i++)
			benefits.put(new JSONObject().put("Key", "Option " + codes.getString(i)).put("Value", "Included"));
		cert.put("Benefits", benefits);
		JSONArray persons = new JSONArray();
		JSONArray deps = req.optJSONArray("DependentDetails");
		for (int i = 0; deps != null && i < deps.length(); i++) {
			JSONObject d = deps.getJSONObject(i);
			persons.put(new JSONObject().put("DependentFirstName", d.optString("DependentFirstName"))
					.put("DependentLastName", d.optString("DependentLastName"))
					.put("DependentAge", String.valueOf(age(d.getString("DependentBirthDate"), start)))
					.put("DependentGender", Integer.parseInt(d.optString("DependentGender", "1")))
					.put("DependentMemberId", "").put("DependentNumber", String.valueOf(i + 2)).put("DependentPHN", ""));
		}
		return cert.put("DependentDetails", persons);
	}

	/** No card is ever charged here: the billing stand-in declines every card. */
	protected boolean charge(JSONObject payment) {
		return false;
	}

	private static String missing(JSONObject req, String... keys) {
		for (String k : keys)
			if (req.optString(k).isEmpty())
				return k;
		return null;
	}

	private static double rate(String birthDate, Date start) throws ParseException {
		int age = age(birthDate, start);
		return age <= 40 ? 1.50 : (age <= 60 ? 2.50 : 4.00);
	}

	private static int age(String birthDate, Date on) throws ParseException {
		Calendar b = Calendar.getInstance(), d = Calendar.getInstance();
		b.setTime(day(birthDate));
		d.setTime(on);
		int age = d.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		boolean before = d.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| (d.get(Calendar.MONTH) == b.get(Calendar.MONTH) && d.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH));
		return before ? age - 1 : age;
	}

	private static Date day(String yyyyMMdd) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
		f.setLenient(false);
		return f.parse(yyyyMMdd);
	}

	private static String money(double d) {
		return String.format(Locale.CANADA, "%.2f", d);
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("Error", true).put("ErrorMessage", String.valueOf(message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toString(StandardCharsets.UTF_8);
	}
}
