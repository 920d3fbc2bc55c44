/*
 * JUnit tests that run Uixml.main end to end on examples/Login.xml and then read back what it
 * wrote. Arguments are an input file or folder, an output folder and, optionally, a folder for a
 * TypeScript view. Each test gets fresh folders from the TemporaryFolder rule, so outputs never
 * carry over between tests. The checks pin the JSON shape: a file_name key, nested control arrays,
 * and type, name and per-type attributes on each entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UixmlTest {
	/**
	 * A relative path resolved against the working directory, so the tests must run from the
	 * project root.
	 */
	private static final File EXAMPLE = new File("examples/Login.xml");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsOneFileWithPerTypeRules() throws Exception {
		File out = tmp.newFolder("out");
		Uixml.main(new String[] { EXAMPLE.getPath(), out.getPath() });
		JSONObject json = JSONObject.fromObject(Uixml.readFromFile(new File(out, "Login.json")));
		assertEquals("Login", json.getString("file_name"));
		JSONArray top = json.getJSONArray("control");
		assertEquals(1, top.size());
		JSONObject panel = top.getJSONObject(0);
		assertEquals("panel", panel.getString("type"));
		assertEquals("Login", panel.getString("name"));
		// The panel must lack a width key even though its children keep theirs, so attributes are
		// kept per type, not copied wholesale.
		assertTrue(!panel.has("width"));
		JSONArray children = panel.getJSONArray("control");
		assertEquals(4, children.size());
		assertEquals("image/login_bg", children.getJSONObject(0).getString("name"));
		JSONObject button = children.getJSONObject(1);
		assertEquals("btnLogin", button.getString("name"));
		assertEquals("login_up", button.getString("btnUp"));
		assertEquals("login_down", button.getString("btnDown"));
		JSONObject text = children.getJSONObject(2);
		// Checked as a number: 0xffcc00 is 16763904, so the colour must come out numeric, while
		// width and x stay strings.
		assertEquals(0xffcc00, text.getInt("font_color"));
		assertEquals("200", text.getString("width"));
		assertEquals("140", text.getString("x"));
		JSONObject list = children.getJSONObject(3);
		assertEquals("list", list.getString("type"));
		assertEquals("serverList", list.getString("name"));
		assertEquals("300", list.getString("width"));
		JSONObject item = list.getJSONArray("control").getJSONObject(0);
		assertEquals("listItem", item.getString("type"));
		assertEquals("50", item.getString("height"));
	}

	@Test
	public void convertsEveryXmlFileUnderAFolder() throws Exception {
		File in = tmp.newFolder("in");
		File sub = new File(in, "sub");
		sub.mkdir();
		Files.copy(EXAMPLE.toPath(), new File(in, "a.xml").toPath());
		Files.copy(EXAMPLE.toPath(), new File(sub, "b.xml").toPath());
		// A non-XML file that must produce no output.
		Files.write(new File(in, "notes.txt").toPath(), "not a layout".getBytes(StandardCharsets.UTF_8));
		File out = tmp.newFolder("out");
		Uixml.main(new String[] { in.getPath(), out.getPath() });
		String[] names = out.list();
		// File.list gives no fixed order, so sort before comparing.
		Arrays.sort(names);
		// b.json from the subfolder lands directly in out, so the output is flat, not mirrored.
		assertEquals(Arrays.asList("a.json", "b.json"), Arrays.asList(names));
	}

	@Test
	public void writesTsViewBesideJson() throws Exception {
		File out = tmp.newFolder("out");
		File ts = tmp.newFolder("ts");
		Uixml.main(new String[] { EXAMPLE.getPath(), out.getPath(), ts.getPath() });
		assertTrue(new File(out, "Login.json").isFile());
		String code = Uixml.readFromFile(new File(ts, "LoginView.ts"));
		assertTrue(code.startsWith("class LoginView extends egret.DisplayObjectContainer implements IPopup"));
		assertTrue(code.contains("UIPopupManager.instance.getContent(this, LoginView)"));
	}
}
