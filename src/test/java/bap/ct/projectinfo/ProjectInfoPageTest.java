/*
 * Checks the project-path pages. The show page holds the set_config form, and set_config answers
 * yes for an existing folder and invalid for a missing one. get_path returns the saved path, and
 * fileTree lists child folders as HTML-escaped links. The stored path is read first and written
 * back in finally, so the test leaves the database's path as it found it.
 */
package bap.ct.projectinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bap.ct.businessconfig.PageTestSupport;
import bap.ct.projectinfo.domain.ProjectInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectInfoPageTest extends PageTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void projectPathIsShownSavedReadAndBrowsed() throws Exception {
		String before = ProjectInfo.getProjectPathFromDB();
		try {
			assertTrue(get("ct/projectinfo/show").contains("action=\"set_config\""));
			File root = folder.getRoot();
			assertEquals("yes", post("ct/projectinfo/set_config", "path", root.getPath()));
			assertEquals("invalid", post("ct/projectinfo/set_config", "path", new File(root, "missing").getPath()));
			assertEquals(root.getPath(), post("ct/projectinfo/get_path"));

			folder.newFolder("src");
			folder.newFolder("a&b<c");
			folder.newFolder(".git");
			folder.newFile("pom.xml");
			String tree = post("ct/projectinfo/fileTree", "dir", root.getPath());
			assertTrue(tree, tree.contains(">src</a>"));
			assertTrue(tree, tree.contains(">a&amp;b&lt;c</a>"));
			assertTrue(tree, tree.indexOf("a&amp;b") < tree.indexOf(">src<"));
			// Only the two folders whose names do not start with a dot may show; the .git folder
			// and the plain pom.xml file are both left out.
			assertFalse(tree, tree.contains(".git"));
			assertFalse(tree, tree.contains("pom.xml"));
			// a plain file is no folder to browse
			assertEquals("", post("ct/projectinfo/fileTree", "dir", new File(root, "pom.xml").getPath()));
		} finally {
			storeProjectPath(before);
		}
	}
}
