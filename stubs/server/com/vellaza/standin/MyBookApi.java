// Stand-in for the app's web service: my books (cloud shelf), book packages (TOC and chapter zips built from the seeds), book and player updates.
package com.vellaza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The book package, built on request from books/chapters (seed-book.json) and sections/tests
 * (seed-mybook.json). Files are served without a session below download_server_id:
 * <pre>
 * /books/&lt;bookID&gt;/&lt;fileName as .zip&gt;  TOC package (book's fileName "toc-101.xml" -> toc-101.zip), plain:
 *     BOOKS/&lt;fileName&gt;                        the TOC XML that SaxHandler reads
 *     cover.png, thumbs/{chapter,reference,resource}.png   thumbnails named by the XML (relative to tocs/)
 * /books/&lt;bookID&gt;/c&lt;moduleID&gt;.zip        chapter package; the app unzips it to encrypt/&lt;bookID&gt;/c&lt;moduleID&gt;/:
 *     BOOKS/&lt;siteID&gt;/&lt;bookID&gt;/c&lt;moduleID&gt;/s&lt;articleID&gt;.html   a section page with its tests (#test-&lt;testID&gt;)
 *     ... /r&lt;articleID&gt;-&lt;n&gt;.html   a reference page;  ... /images/&lt;articleID&gt;-&lt;n&gt;.png   a resource
 *     ... /js/test.js   the pages' test script (slh.submitTestResult, initData, initTestAccuracy)
 * /players/players-&lt;version&gt;.zip   base player: BOOKS/players/version
 * </pre>
 * TOC paths (url, href) are relative to the app's book folder: chapter url BOOKS/&lt;site&gt;/&lt;book&gt;/c&lt;id&gt;.html
 * names its package; section url is its page. Files of a chapter package are DES/CBC/PKCS5Padding
 * encrypted, IV 1..8, key = the setting file_decrypt_key: all of them for a book with encryptType
 * other than "1", only those whose suffix is in the setting encrypt_suffix for "1" (semi-encrypted).
 * Tables read: books, chapters, sections, tests, playerVersions, bookUpdates {bookID, version, date,
 * chapters[]}, purchases {userID, bookID}, bookAdds {userID, bookID} and readings
 * {userID, bookID, readPer, articleList}.
 */
public class MyBookApi implements StandInServer.Area {

	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	private StandInServer server;

	@Override
	public void register(StandInServer server) {
		this.server = server;
		server.route("app_user_book_list_api", this::userBookList);
		server.route("book_toc_download_api", this::tocDownload);
		server.route("chapter_download_api", this::chapterDownload);
		server.route("data_update_api", this::dataUpdate);
		server.files("/books", this::bookFile);
		server.files("/players", this::playerFile);
	}

	// ---------------- endpoints ----------------

	/** The cloud shelf: books the user bought, and books the user read or added (bookAdds) but did not buy. */
	private JsonObject userBookList(Call c) {
		JsonObject info = new JsonObject();
		List<String> bought = BookApi.boughtBooks(c.state(), c.userID);
		info.add("buyBookList", cloudBooks(c.state(), c.userID, bought, "1"));
		List<String> read = new ArrayList<>();
		for (String table : new String[] { "readings", "bookAdds" }) {
			for (JsonObject r : c.state().where(table, "userID", c.userID)) {
				if (!bought.contains(State.s(r, "bookID")) && !read.contains(State.s(r, "bookID"))) {
					read.add(State.s(r, "bookID"));
				}
			}
		}
		JsonArray readBooks = cloudBooks(c.state(), c.userID, read, "0");
		for (JsonElement b : readBooks) {
			JsonObject reading = c.state().find("readings", "userID", c.userID, "bookID", State.s(b.getAsJsonObject(), "domainID"));
			b.getAsJsonObject().addProperty("taskProgress", State.i(reading, "readPer"));
		}
		info.add("readBookList", readBooks);
		return Reply.ok(info);
	}

	private JsonObject tocDownload(Call c) {
		JsonObject book = c.state().find("books", "domainID", c.query("bookID"));
		if (book == null) {
			return Reply.fail(Reply.BAD, "没有这本书.");
		}
		String bookID = State.s(book, "domainID");
		JsonObject info = new JsonObject();
		info.addProperty("bookID", bookID);
		info.addProperty("downloadUrl", "/books/" + bookID + "/" + tocZipName(book));
		info.addProperty("fileName", State.s(book, "fileName"));
		info.addProperty("version", version(c.state(), book));
		JsonArray bookInfo = new JsonArray();
		for (JsonObject chapter : BookApi.chapters(c.state(), bookID)) {
			JsonObject row = new JsonObject();
			row.addProperty("chapterID", Long.parseLong(State.s(chapter, "moduleID")));
			row.addProperty("status", isFree(book, chapter) ? 1 : bought(c, book) ? 2 : 0);
			bookInfo.add(row);
		}
		info.add("bookInfo", bookInfo);
		JsonObject reading = c.state().find("readings", "userID", c.userID, "bookID", bookID);
		if (reading != null) {
			JsonObject record = new JsonObject();
			record.addProperty("readPer", State.i(reading, "readPer"));
			record.add("articleList", State.array(reading, "articleList"));
			info.add("readRecord", record);
		}
		return Reply.ok(info);
	}

	private JsonObject chapterDownload(Call c) {
		JsonObject book = c.state().find("books", "domainID", c.query("bookID"));
		JsonObject chapter = c.state().find("chapters", "moduleID", c.query("chapterID"));
		if (book == null || chapter == null || !State.s(chapter, "domainID").equals(State.s(book, "domainID"))) {
			return Reply.fail(Reply.BAD, "没有这个章节.");
		}
		if (!isFree(book, chapter) && !bought(c, book)) {
			return Reply.fail(Reply.NO_RIGHT, "请先购买本章节.");
		}
		JsonObject info = new JsonObject();
		JsonArray urls = new JsonArray();
		urls.add(chapterZipUrl(chapter));
		info.add("downloadUrlList", urls);
		info.addProperty("version", version(c.state(), book));
		return Reply.ok(info);
	}

	/**
	 * Body {player, books: [{bookID, version, encryptType}]}: the player versions newer than
	 * player, and for each book its versions newer than the one sent: the TOC package of each
	 * (tocList) and the chapter packages they changed (chapters).
	 */
	private JsonObject dataUpdate(Call c) throws IOException {
		State st = c.state();
		JsonObject body = c.json();
		JsonObject players = new JsonObject();
		JsonArray playerList = new JsonArray();
		String latest = State.s(body, "player");
		for (JsonObject p : st.where("playerVersions")) {
			if (compare(State.s(p, "version"), State.s(body, "player")) > 0) {
				playerList.add(version(State.s(p, "version"), "/players/players-" + State.s(p, "version") + ".zip",
						State.s(p, "size"), State.s(p, "date")));
			}
			latest = compare(State.s(p, "version"), latest) > 0 ? State.s(p, "version") : latest;
		}
		players.addProperty("version", latest);
		players.add("playerList", playerList);

		JsonArray books = new JsonArray();
		Map<String, JsonArray> chapterVersions = new LinkedHashMap<>();
		for (JsonElement e : State.array(body, "books")) {
			JsonObject book = st.find("books", "domainID", State.s(e.getAsJsonObject(), "bookID"));
			if (book == null) {
				continue;
			}
			JsonArray tocList = new JsonArray();
			for (JsonObject u : st.where("bookUpdates", "bookID", State.s(book, "domainID"))) {
				if (compare(State.s(u, "version"), State.s(e.getAsJsonObject(), "version")) > 0) {
					tocList.add(version(State.s(u, "version"), "/books/" + State.s(book, "domainID") + "/" + tocZipName(book),
							size(tocZip(st, book)), State.s(u, "date")));
					for (JsonElement id : State.array(u, "chapters")) {
						JsonObject chapter = st.find("chapters", "moduleID", id.getAsString());
						chapterVersions.computeIfAbsent(id.getAsString(), k -> new JsonArray()).add(version(State.s(u, "version"),
								chapterZipUrl(chapter), size(chapterZip(st, book, chapter)), State.s(u, "date")));
					}
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("bookID", State.s(book, "domainID"));
			row.addProperty("fileName", State.s(book, "fileName"));
			row.addProperty("version", version(st, book));
			row.addProperty("encryptType", State.s(book, "encryptType"));
			row.add("tocList", tocList);
			books.add(row);
		}
		JsonArray chapters = new JsonArray();
		for (Map.Entry<String, JsonArray> e : chapterVersions.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("chapterID", e.getKey());
			row.add("versionList", e.getValue());
			chapters.add(row);
		}
		JsonObject info = new JsonObject();
		info.add("players", players);
		info.add("books", books);
		info.add("chapters", chapters);
		return Reply.ok(info);
	}

	// ---------------- files ----------------

	/** "/<bookID>/<name>.zip": the book's TOC package or one of its chapter packages. */
	private byte[] bookFile(String path) {
		String[] parts = path.split("/");
		State st = server.state();
		JsonObject book = parts.length == 3 ? st.find("books", "domainID", parts[1]) : null;
		if (book == null) {
			return null;
		}
		if (parts[2].equals(tocZipName(book))) {
			return tocZip(st, book);
		}
		for (JsonObject chapter : BookApi.chapters(st, parts[1])) {
			if (parts[2].equals("c" + State.s(chapter, "moduleID") + ".zip")) {
				return chapterZip(st, book, chapter);
			}
		}
		return null;
	}

	private byte[] playerFile(String path) {
		for (JsonObject p : server.state().where("playerVersions")) {
			String version = State.s(p, "version");
			if (path.equals("/players-" + version + ".zip")) {
				Map<String, byte[]> files = new LinkedHashMap<>();
				files.put("BOOKS/players/version", version.getBytes(StandardCharsets.UTF_8));
				return zip(files);
			}
		}
		return null;
	}

	private static String tocZipName(JsonObject book) {
		return State.s(book, "fileName").replaceAll("\\.xml$", "") + ".zip";
	}

	private static String chapterZipUrl(JsonObject chapter) {
		return "/books/" + State.s(chapter, "domainID") + "/c" + State.s(chapter, "moduleID") + ".zip";
	}

	/** BOOKS/<siteID>/<bookID>/: where a book's pages sit, relative to the app's book folder. */
	private static String base(JsonObject book) {
		return "BOOKS/" + State.s(book, "siteID") + "/" + State.s(book, "domainID") + "/";
	}

	private byte[] tocZip(State st, JsonObject book) {
		String base = base(book);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<book").append(attrs("id", State.s(book, "domainID"), "name", State.s(book, "domainName"), "thumbnail",
				"cover.png", "url", base, "number-format", State.s(book, "numberFormat"), "encrypt-type",
				State.s(book, "encryptType"), "screen-orientation", State.s(book, "screenOrientation"))).append(">\n");
		for (JsonObject chapter : BookApi.chapters(st, State.s(book, "domainID"))) {
			String folder = base + "c" + State.s(chapter, "moduleID") + "/";
			xml.append(" <chapter").append(attrs("id", State.s(chapter, "moduleID"), "name", State.s(chapter, "moduleName"),
					"thumbnail", "thumbs/chapter.png", "url", base + "c" + State.s(chapter, "moduleID") + ".html", "version",
					State.s(chapter, "version"))).append(">\n");
			for (JsonObject s : sections(st, State.s(chapter, "moduleID"))) {
				String id = State.s(s, "articleID");
				String page = folder + "s" + id + ".html";
				xml.append("  <section").append(attrs("id", id, "name", State.s(s, "articleName"), "url", page, "version",
						State.s(s, "version"), "weight", State.s(s, "weight"), "validTime", State.s(s, "validTime"))).append(">\n");
				int n = 0;
				for (JsonElement t : State.array(s, "titles")) {
					n++;
					xml.append("   <title").append(attrs("id", String.valueOf(n), "name", State.s(t.getAsJsonObject(), "name"),
							"href", page + "#title-" + n)).append("/>\n");
				}
				n = 0;
				for (JsonElement r : State.array(s, "references")) {
					String url = folder + "r" + id + "-" + (++n) + ".html";
					xml.append("   <reference").append(attrs("id", String.valueOf(n), "name", State.s(r.getAsJsonObject(), "name"),
							"thumbnail", "thumbs/reference.png", "url", url, "type", "html", "version", State.s(s, "version"),
							"href", url)).append("/>\n");
				}
				n = 0;
				for (JsonElement r : State.array(s, "resources")) {
					String url = folder + "images/" + id + "-" + (++n) + ".png";
					xml.append("   <resource").append(attrs("url", url, "href", url, "type", State.s(r.getAsJsonObject(), "type"),
							"thumbnail", "thumbs/resource.png")).append("/>\n");
				}
				for (JsonObject test : st.where("tests", "articleID", id)) {
					xml.append("   <exam").append(attrs("id", State.s(test, "testID"), "name", State.s(test, "testName"), "index",
							State.s(test, "sort"), "href", page + "#test-" + State.s(test, "testID"), "type", "test", "count",
							String.valueOf(State.array(test, "questions").size()))).append("/>\n");
				}
				xml.append("  </section>\n");
			}
			xml.append(" </chapter>\n");
		}
		xml.append("</book>\n");
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("BOOKS/" + State.s(book, "fileName"), xml.toString().getBytes(StandardCharsets.UTF_8));
		files.put("cover.png", StandInServer.png(0x6495ED));
		files.put("thumbs/chapter.png", StandInServer.png(0x8FBC8F));
		files.put("thumbs/reference.png", StandInServer.png(0xDAA520));
		files.put("thumbs/resource.png", StandInServer.png(0xBA55D3));
		return zip(files);
	}

	private byte[] chapterZip(State st, JsonObject book, JsonObject chapter) {
		String folder = base(book) + "c" + State.s(chapter, "moduleID") + "/";
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put(folder + "js/test.js", TEST_SCRIPT.getBytes(StandardCharsets.UTF_8));
		for (JsonObject s : sections(st, State.s(chapter, "moduleID"))) {
			String id = State.s(s, "articleID");
			StringBuilder html = new StringBuilder();
			html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(Reply.html(State.s(s, "articleName")))
					.append("</title><script src=\"js/test.js\"></script></head>\n<body data-article=\"").append(id).append("\">\n<h1>")
					.append(Reply.html(State.s(s, "articleName"))).append("</h1>\n");
			int n = 0;
			for (JsonElement t : State.array(s, "titles")) {
				html.append("<h2 id=\"title-").append(++n).append("\">").append(Reply.html(State.s(t.getAsJsonObject(), "name"))).append("</h2>\n");
			}
			for (JsonElement p : State.array(s, "paragraphs")) {
				html.append("<p>").append(Reply.html(p.getAsString())).append("</p>\n");
			}
			for (JsonObject test : st.where("tests", "articleID", id)) {
				String testID = State.s(test, "testID");
				html.append("<div class=\"test\" id=\"test-").append(testID).append("\">\n<h3>").append(Reply.html(State.s(test, "testName")))
						.append("</h3>\n");
				for (JsonElement q : State.array(test, "questions")) {
					JsonObject question = q.getAsJsonObject();
					html.append("<div class=\"question\" data-question=\"").append(State.s(question, "questionID"))
							.append("\" data-answer=\"").append(State.s(question, "answer")).append("\"><p>")
							.append(Reply.html(State.s(question, "stem"))).append("</p>\n");
					char letter = 'A';
					for (JsonElement o : State.array(question, "options")) {
						html.append("<label><input type=\"radio\" name=\"q").append(testID).append('-')
								.append(State.s(question, "questionID")).append("\" value=\"").append(letter).append("\">")
								.append(letter).append(". ").append(Reply.html(o.getAsString())).append("</label>\n");
						letter++;
					}
					html.append("</div>\n");
				}
				html.append("<button onclick=\"submitTest('").append(testID).append("')\">提交</button>\n</div>\n");
			}
			html.append("</body></html>\n");
			files.put(folder + "s" + id + ".html", html.toString().getBytes(StandardCharsets.UTF_8));
			n = 0;
			for (JsonElement r : State.array(s, "references")) {
				String name = State.s(r.getAsJsonObject(), "name");
				files.put(folder + "r" + id + "-" + (++n) + ".html", Reply.page(name, "<h1>" + Reply.html(name) + "</h1>").getBytes(StandardCharsets.UTF_8));
			}
			n = 0;
			for (JsonElement r : State.array(s, "resources")) {
				files.put(folder + "images/" + id + "-" + (++n) + ".png", StandInServer.png(0xF08080));
			}
		}
		boolean all = !"1".equals(State.s(book, "encryptType"));
		List<String> suffixes = Arrays.asList(server.path("encrypt_suffix").split(","));
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			String name = file.getKey();
			if (all || suffixes.contains(name.substring(name.lastIndexOf('.') + 1))) {
				file.setValue(encrypt(file.getValue()));
			}
		}
		return zip(files);
	}

	/** The script of the section pages: answers go to the app (slh), saved answers and class rates come back. */
	private static final String TEST_SCRIPT = String.join("\n",
			"function submitTest(testID) {",
			"  var questions = document.querySelectorAll('#test-' + testID + ' .question');",
			"  for (var i = 0; i < questions.length; i++) {",
			"    var q = questions[i], checked = q.querySelector('input:checked');",
			"    if (checked) slh.submitTestResult(JSON.stringify({testID: testID, questionID: q.getAttribute('data-question'),",
			"      answer: checked.value, isCorrect: checked.value == q.getAttribute('data-answer') ? '1' : '0'}));",
			"  }",
			"}",
			"function question(testID, questionID) {",
			"  return document.querySelector('#test-' + testID + ' .question[data-question=\"' + questionID + '\"]');",
			"}",
			"function initData(data) {",
			"  for (var i = 0; i < data.rows.length; i++) {",
			"    var q = question(data.rows[i].testID, data.rows[i].questionID);",
			"    var input = q && q.querySelector('input[value=\"' + data.rows[i].answer + '\"]');",
			"    if (input) input.checked = true;",
			"  }",
			"}",
			"function initTestAccuracy(text) {",
			"  var rows = JSON.parse(text).rows;",
			"  for (var i = 0; i < rows.length; i++) {",
			"    var q = question(rows[i].testID, rows[i].questionID);",
			"    if (q) q.insertAdjacentHTML('beforeend', '<p>正确率: ' + rows[i].rate + '%</p>');",
			"  }",
			"}",
			"window.onload = function () { if (window.slh) slh.onPageLoaded('loadTestAnswer'); };",
			"");

	private byte[] encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(server.path("file_decrypt_key").getBytes(StandardCharsets.UTF_8), "DES"),
					new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] zip(Map<String, byte[]> files) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue());
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	// ---------------- data ----------------

	/** The books as the app's CloudBook, with the teacher the user bound to each; sequence is the place on the shelf. */
	private static JsonArray cloudBooks(State st, String userID, List<String> ids, String isBuy) {
		JsonArray rows = new JsonArray();
		for (String id : ids) {
			JsonObject book = st.find("books", "domainID", id);
			if (book != null) {
				JsonObject row = State.pick(book, "domainID", "domainName", "thumbnail", "encryptType");
				row.addProperty("version", version(st, book));
				row.addProperty("isBuy", isBuy);
				row.addProperty("sequence", String.valueOf(rows.size()));
				TeacherApi.boundTeacher(st, userID, id, row);
				rows.add(row);
			}
		}
		return rows;
	}

	/** A free chapter, or any chapter of a book whose price (the discount, if any) is 0. */
	private static boolean isFree(JsonObject book, JsonObject chapter) {
		return "1".equals(State.s(chapter, "isFree")) || BookApi.number(BookApi.price(book)) == 0;
	}

	/** The user bought the book. */
	private static boolean bought(Call c, JsonObject book) {
		return BookApi.bought(c.state(), c.userID, State.s(book, "domainID"));
	}

	/** The book's newest version: its own or a later one in bookUpdates. */
	private static String version(State st, JsonObject book) {
		String version = State.s(book, "version");
		for (JsonObject u : st.where("bookUpdates", "bookID", State.s(book, "domainID"))) {
			version = compare(State.s(u, "version"), version) > 0 ? State.s(u, "version") : version;
		}
		return version;
	}

	private static JsonObject version(String version, String downloadUrl, String size, String date) {
		JsonObject v = new JsonObject();
		v.addProperty("version", version);
		v.addProperty("downloadUrl", downloadUrl);
		v.addProperty("size", size);
		v.addProperty("date", date);
		return v;
	}

	/** Size in MB, as the app adds it up. */
	private static String size(byte[] file) {
		return String.format(Locale.ROOT, "%.2f", file.length / 1048576.0);
	}

	/** Compares dotted version numbers: 1.10 > 1.9 > 1. */
	private static int compare(String a, String b) {
		String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
		String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static List<JsonObject> sections(State st, String moduleID) {
		List<JsonObject> rows = st.where("sections", "moduleID", moduleID);
		rows.sort((a, b) -> State.i(a, "sort") - State.i(b, "sort"));
		return rows;
	}

	private static String attrs(String... pairs) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			s.append(' ').append(pairs[i]).append("=\"").append(Reply.html(pairs[i + 1])).append('"');
		}
		return s.toString();
	}
}
