/*
 * Stand-in for the app's server: files and pages: the file uploader (multipart "file" + "platCode"),
 * the uploaded files by key, the web pages that htmlUrl names, the assessment report and the app
 * package named by the version check.
 */
package backend;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class FileApi {

	/** Where uploaded files are served; the key the uploader answers is a URL under it. */
	static final String FILES = "/fileuploader/files/";

	private final Store store;

	FileApi(Backend b) {
		store = b.store;
		b.route("/fileuploader/uploader.do", this::upload, true);
		b.route(FILES, this::uploaded, false);
		b.route("/pages/assessReport.html", this::assessReport, false);
		b.route("/pages/", this::page, false);
		b.route("/mobile/statement.html", this::page, false);
		b.route("/download/", this::download, false);
	}

	/** Stores the "file" part; answers resCode 0 (the uploader's success) and [{"key": url}]. */
	Reply upload(Request r) throws Exception {
		Object[] file = r.files.get("file");
		if (file == null || r.get("platCode").isEmpty()) {
			return Reply.fail(Backend.FAIL, "没有上传文件");
		}
		String fileName = (String) file[0];
		int dot = fileName.lastIndexOf('.');
		String key = store.upload(r.get("platCode") + "_", dot < 0 ? "" : fileName.substring(dot), (byte[]) file[1]);
		return Reply.packet(0, "上传成功", new JSONArray().put(new JSONObject().put("key", key)));
	}

	Reply uploaded(Request r) {
		String name = r.path.substring(FILES.length());
		byte[] data = store.uploads.get(name);
		return data == null ? Reply.httpError(404, "no file " + name) : Reply.file(name, data);
	}

	/** A page of the seed's "pages", by its file name. */
	Reply page(Request r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject page = store.seed.getJSONObject("pages").optJSONObject(name);
		if (page == null) {
			return Reply.httpError(404, "no page " + name);
		}
		return Reply.html(page.getString("title"), "<p>" + page.getString("text") + "</p>");
	}

	/** The report of the assessment named by instanceId. */
	Reply assessReport(Request r) throws Exception {
		String id = r.get("instanceId");
		for (JSONObject user : store.users.values()) {
			JSONArray list = user.getJSONArray("assessments");
			for (int i = 0; i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				if (a.getString("instanceId").equals(id)) {
					return report(a);
				}
			}
		}
		JSONObject a = store.visitorAssessments.get(id);
		return a != null ? report(a) : Reply.html("评估报告", "<p>没有找到评估报告</p>");
	}

	private static Reply report(JSONObject a) throws Exception {
		return Reply.html("评估报告", "<p>" + a.getString("date") + "</p><p>风险等级：" + a.getInt("indicators")
				+ "</p><p>" + a.getString("userInfo") + "</p>");
	}

	/** The app package that the version check names. */
	Reply download(Request r) throws Exception {
		JSONObject app = store.seed.getJSONObject("app");
		if (!r.path.equals("/download/" + app.getString("file"))) {
			return Reply.httpError(404, "no file " + r.path);
		}
		return Reply.file(app.getString("file"), app.getString("fileText").getBytes(StandardCharsets.UTF_8));
	}
}
