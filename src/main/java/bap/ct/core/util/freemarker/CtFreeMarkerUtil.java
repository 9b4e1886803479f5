/*
 * Gives callers one shared FreeMarker helper for rendering templates to a file, a writer, the web
 * response or a string. Every method forwards to a FreeMarkerUtil that is obtained from
 * FreeMarkerUtilFactory on first use, scoped to this class and the "templates" location. That
 * helper is kept in the enum constant and reused for every later call.
 */
package bap.ct.core.util.freemarker;

import bap.util.freemarker.FreeMarkerUtil;
import bap.util.freemarker.FreeMarkerUtilFactory;
import bap.util.freemarker.Mode;

import java.io.Writer;
import java.util.Map;

/**
 * 关于页面静态化的一个工具类
 *
 */
public enum CtFreeMarkerUtil implements FreeMarkerUtil {
    INSTANCE;

    private FreeMarkerUtil util;

    /**
     * Creates the delegate only when util is still null, so every forwarding method goes through
     * here rather than reading the field directly.
     */
    private FreeMarkerUtil getUtil(){
        if (util == null) {
            util = FreeMarkerUtilFactory.INSTANCE.getUtil4Class(CtFreeMarkerUtil.class,"templates");
            // DEBUG is only the starting mode; a later setMode call replaces it.
            util.setMode(Mode.DEBUG);
        }
        return util;
    }

    @Override
    public void setMode(Mode mode) {
        // getUtil runs before the mode is applied, so calling this first still creates the helper
        // with DEBUG and then overrides it.
        this.getUtil().setMode(mode);
    }

    @Override
    public boolean process(String templatePath, Map<String, Object> root, String saveFileName) {
        return this.getUtil().process(templatePath,root,saveFileName);
    }

    @Override
    public boolean process(String templatePath, Map<String, Object> root, Writer writer) {
        return this.getUtil().process(templatePath,root,writer);
    }

    @Override
    public boolean processWeb(String templatePath, Map<String, Object> root) {
        return this.getUtil().processWeb(templatePath,root);
    }

    @Override
    public boolean processWeb(String templatePath) {
        return this.getUtil().processWeb(templatePath);
    }

    @Override
    public String process2Str(String templatePath, Map<String, Object> root) {
        return this.getUtil().process2Str(templatePath,root);
    }
}
