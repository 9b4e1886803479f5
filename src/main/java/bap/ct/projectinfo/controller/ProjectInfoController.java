/*
 * Serves the development-environment settings page and the endpoints behind it. It saves a
 * ProjectInfo only when its path exists, returns the stored project path, reports the filesystem
 * roots and lists subdirectories as a jqueryFileTree HTML fragment. Every handler writes straight
 * to the response writer, either as a plain marker ("yes", "no", "invalid") or as HTML. typeOfOS
 * gives the starting roots, and each directory link that fileTree emits carries in its rel
 * attribute a slash-terminated path that can be sent back as the next dir to expand.
 */
package bap.ct.projectinfo.controller;

import bap.core.config.util.web.CurrentInfo;
import bap.core.controller.BaseController;
import bap.core.logger.LoggerBox;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.projectinfo.domain.ProjectInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置开发环境
 */
@RestController
@RequestMapping({"ct/projectinfo"})
public class ProjectInfoController extends BaseController {

    // One shared renderer instance; this controller keeps no per-request state of its own.
    private CtFreeMarkerUtil freeMarkerProcessor = CtFreeMarkerUtil.INSTANCE;

    /**
     * 配置开发环境
     */
    @GetMapping("show")
    public void show() {
        // Renders the settings template with no model data.
        freeMarkerProcessor.processWeb("configftl/projectinfo/project_info");
    }

    /**
     * 保存配置
     */
    @PostMapping("set_config")
    public void setConfig(ProjectInfo projectInfo, PrintWriter writer) {
        try {
            // The path must exist on the server's filesystem before anything is persisted. A
            // missing path writes "invalid" and saves nothing, while a null path makes the File
            // constructor throw, which the catch turns into "no".
            if(new File(projectInfo.getPath()).exists()) {
                baseDao.saveOrUpdate(projectInfo);
                writer.print("yes");
            } else {
                writer.print("invalid");
            }
        } catch(Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("保存用户开发环境设置放生错误。", e);
            writer.print("no");
        }
    }

    /**
     * 得到开发输出目录
     */
    @PostMapping("get_path")
    public void getPath(PrintWriter writer) {
        try {
            // Any failure reading the stored path yields the marker "no" instead of a path.
            writer.print(ProjectInfo.getProjectPathFromDB());
        } catch(Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("取得开发环境设置发生错误。", e);
            writer.print("no");
        }
    }

    /**
     * 得到文件系统根目录：Windows 下为所有本地磁盘，其他系统为 "/"
     */
    @PostMapping("typeOfOS")
    public void typeOfOS(PrintWriter writer, Map<String, Object> map) {
        String osDir = "/";
        // Only Windows is detected, by the substring "Window" in os.name; every other system
        // answers with "/".
        if(System.getProperty("os.name").indexOf("Window") > -1) {
            osDir = "";
            FileSystemView fileSystemView = FileSystemView.getFileSystemView();
            File[] fs = File.listRoots();
            for(int i = 0; i < fs.length; i++) {
                // Keeps only roots whose type description equals the local-disk label and appends
                // them with no separator, so roots "C:\" and "D:\" give "C:\D:\".
                if(fileSystemView.getSystemTypeDescription(fs[i]).equals("本地磁盘")) {
                    osDir += fs[i];
                }
            }
        }
        writer.print(osDir);
    }

    /**
     * 文件浏览，列出目录下的子目录
     */
    @PostMapping("fileTree")
    public void fileTree(PrintWriter writer, Map<String, Object> map) {
        String dir = CurrentInfo.getRequest().getParameter("dir");

        // A missing or empty dir parameter gives an empty response body.
        if(dir == null || dir.isEmpty()) {
            return;
        }

        // Normalizes the trailing separator so later concatenation is consistent: "C:\work\"
        // becomes "C:\work/", and "/home" becomes "/home/". Only the last character is ever
        // changed.
        if(dir.charAt( dir.length()-1) == '\\') {
            dir = dir.substring(0, dir.length()-1) + "/";
        }
        else if(dir.charAt(dir.length()-1) != '/') {
            dir += "/";
        }

        // A nonexistent path also returns an empty body, without the surrounding ul element.
        if ( !( new File(dir) ).exists() ) {
            return;
        }

        String[] files = (new File(dir)).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Hides dot-prefixed entries such as ".git".
                return( name.charAt(0) != '.' );
            }
        });
        // 不是目录或无权读取时 list 返回 null
        if(files == null) {
            return;
        }
        // Case-insensitive order, so "b", "A" lists as "A", "b".
        Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
        writer.print("<ul class=\"jqueryFileTree\" style=\"display: none;\">");
        // All dirs
        for(String file : files)
        {
            File f = new File(dir, file);
            // Plain files are skipped, so only directories appear in the tree.
            if( f.isDirectory() ) {
                // The rel attribute holds dir + name + "/", and both it and the link text are
                // escaped because names come from the filesystem.
                writer.print("<li class=\"directory collapsed\"><a href=\"#\" rel=\"" + escapeHtml(dir + file) + "/\">"
                        + escapeHtml(file) + "</a></li>");
            }
        }

        writer.print("</ul>");
    }

    // Escapes text for use in HTML content and quoted attributes
    private static String escapeHtml(String text) {
        // Maps the five characters that break HTML text or quoted attributes to entities, so a"b<c
        // becomes a&quot;b&lt;c. All other characters pass through unchanged.
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
