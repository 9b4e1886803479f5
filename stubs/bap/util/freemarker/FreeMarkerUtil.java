/* Stand-in for the host platform library (bap.util): renders FreeMarker templates. */
package bap.util.freemarker;

import java.io.Writer;
import java.util.Map;

/**
 * Template paths are relative to the template folder; a leading "/" and a missing ".ftl" are
 * allowed. Every method logs a failure and reports it through its result instead of throwing.
 */
public interface FreeMarkerUtil {

    void setMode(Mode mode);

    /** Renders into a UTF-8 file, creating its folders; false on failure. */
    boolean process(String templatePath, Map<String, Object> root, String saveFileName);

    /** Renders into the writer; false on failure. */
    boolean process(String templatePath, Map<String, Object> root, Writer writer);

    /** Renders into the current HTTP response as "text/html;charset=UTF-8"; false on failure. */
    boolean processWeb(String templatePath, Map<String, Object> root);

    /** Renders into the current HTTP response with an empty model; false on failure. */
    boolean processWeb(String templatePath);

    /** The rendered text, or null on failure. */
    String process2Str(String templatePath, Map<String, Object> root);
}
