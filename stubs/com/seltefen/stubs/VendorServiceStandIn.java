// Stand-in for the vendor's account, shop and news services on loopback (on top of the chart file service stand-in); every licence or activation request is refused, except activating the chart sets a test gave an account.
package com.seltefen.stubs;

import com.seltefen.billing.StoreStandIn;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers, besides the file service's c=gaf and c=gfd (which it answers only for a known e-mail
 * with its password):
 * ServerClient (reply lines, the first is the result code): c=re3 creates an account (3 when the
 * e-mail exists, -4 when it is empty); c=gsa2 logs in (0, the user id and the chart sets given to
 * the account with addChartSet); c=csa connects the device to the account (0); each answers 4
 * (unknown user) for an unknown e-mail or a wrong password. c=asa activates the requested sets
 * only when a test gave them to the account (the set's code and files); c=bac2, c=cca and any
 * other c=asa (licence and activation) answer 6, not activated.
 * BillingClient (JSON with "Result"): c=gop lists the products added with addProduct, none owned;
 * c=gnc hands out a nonce; c=cho checks a purchase with StoreStandIn (paid only when a test set it);
 * c=cln (licence number) answers -5, invalid.
 * NewsFetcher (form d=HEX, each character XOR 0x56): c=pn2 answers the file news.txt of the folder,
 * or no articles.
 * Point the app at it with AppSettings.setServerBaseUrl(getBaseUrl()).
 */
public class VendorServiceStandIn extends FileServiceStandIn {

	private final File folder;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private final List<String> products = new ArrayList<String>();
	private final Map<String, List<String>> chartSets = new HashMap<String, List<String>>();
	private final int appId;
	private final int licenceId;
	private final String activationCode;
	private int nonce = 0;

	public VendorServiceStandIn(File folder, int appId, int licenceId, String activationCode) {
		super(folder, appId, licenceId, activationCode);
		this.folder = folder;
		this.appId = appId;
		this.licenceId = licenceId;
		this.activationCode = activationCode;
	}

	/**
	 * Gives the account a chart set of the folder's files, as c=gaf lists them: group id the app
	 * id, set number the licence id, owned.
	 */
	public synchronized void addChartSet(String email, String groupTitle, String name) {
		if (!chartSets.containsKey(email)) {
			chartSets.put(email, new ArrayList<String>());
		}
		chartSets.get(email).add(groupTitle + "\n" + name);
	}

	public synchronized void addAccount(String email, String password) {
		passwords.put(email, password);
		userIds.put(email, userIds.size() + 1);
	}

	/** A one-time product (subType 0) or a subscription in the shop's product list. */
	public synchronized void addProduct(String playId, int subType) {
		products.add("{\"PlayId\":" + JSONObject.quote(playId) + ",\"Owned\":0,\"Image1\":\"\",\"Image2\":\"\",\"Link\":\"\","
				+ "\"Artnr\":\"0000\",\"SubType\":" + subType + ",\"SortOrder\":" + (products.size() + 1) + "}");
	}

	@Override
	protected synchronized String answer(Map<String, String> form) {
		String request = form.containsKey("d") ? decodeNewsRequest(form.get("d")) : form.get("c");
		String email = form.get("em");
		boolean known = email != null && passwords.containsKey(email) && passwords.get(email).equals(form.get("pw"));

		if ("re3".equals(request)) {
			if (email == null || email.isEmpty()) {
				return "-4\n";
			}
			if (passwords.containsKey(email)) {
				return "3\n";
			}
			addAccount(email, form.get("pw"));
			return "0\n";
		} else if ("gsa2".equals(request)) {
			return known ? "0\n" + userIds.get(email) + "\n" + chartSetList(email) : "4\n";
		} else if ("csa".equals(request)) {
			return known ? "0\n" : "4\n";
		} else if ("gaf".equals(request) || "gfd".equals(request)) {
			return known ? null : "4\n";
		} else if ("asa".equals(request) && known && chartSets.containsKey(email) && "1".equals(form.get("prc"))
				&& String.valueOf(appId).equals(form.get("pid0")) && String.valueOf(licenceId).equals(form.get("mod0"))) {
			return "0\n1\n" + appId + "\n" + licenceId + "\n0\n0\n0\n" + activationCode + "\n" + files();
		} else if ("bac2".equals(request) || "asa".equals(request) || "cca".equals(request)) {
			return "6\n";
		} else if ("gop".equals(request)) {
			return known ? "{\"Result\":0,\"Uid\":" + userIds.get(email) + ",\"Pids\":" + products + "}" : "{\"Result\":4}";
		} else if ("gnc".equals(request)) {
			return "{\"Result\":0,\"Nonce\":\"" + (++nonce) + "\"}";
		} else if ("cho".equals(request)) {
			return StoreStandIn.checkoutAnswer(form.get("sgd"));
		} else if ("cln".equals(request)) {
			return "{\"Result\":-5}";
		} else if ("pn2".equals(request)) {
			File feed = new File(folder, "news.txt");
			try {
				return feed.isFile() ? new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8) : "0\n0\n";
			} catch (IOException e) {
				return "-1\n";
			}
		}
		return null;
	}

	/**
	 * The account's chart sets, each in twelve lines: group title, name, group id, set number,
	 * file count, size, flag, updated time, owned, min and max version, region.
	 */
	private String chartSetList(String email) {
		List<String> sets = chartSets.containsKey(email) ? chartSets.get(email) : new ArrayList<String>();
		File[] files = chartFiles();
		long size = 0, updated = 0;
		for (File f : files) {
			size += f.length();
			updated = Math.max(updated, f.lastModified() / 1000);
		}
		StringBuilder sb = new StringBuilder().append(sets.size()).append('\n');
		for (String set : sets) {
			sb.append(set).append('\n').append(appId).append('\n').append(licenceId).append('\n').append(files.length)
					.append('\n').append(size).append("\n0\n").append(updated).append("\n1\n0\n0\n0\n");
		}
		return sb.toString();
	}

	/** The folder's files: their count, then name, size and time (seconds) each. */
	private String files() {
		File[] files = chartFiles();
		StringBuilder sb = new StringBuilder().append(files.length).append('\n');
		for (File f : files) {
			sb.append(f.getName()).append('\n').append(f.length()).append('\n').append(f.lastModified() / 1000).append('\n');
		}
		return sb.toString();
	}

	private File[] chartFiles() {
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** The command of a news request: the form "c=pn2&..." with each character XOR 0x56, in hex. */
	private static String decodeNewsRequest(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			sb.append((char) (Integer.parseInt(hex.substring(i, i + 2), 16) ^ 0x56));
		}
		String text = sb.toString();
		int end = text.indexOf('&');
		return text.startsWith("c=") ? text.substring(2, end < 0 ? text.length() : end) : null;
	}
}
