/* Stand-in for the host platform library (bap.util): creates FreeMarkerUtil instances that load templates from the classpath. */
package bap.util.freemarker;

import bap.core.config.util.web.CurrentInfo;
import bap.core.logger.LoggerBox;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import freemarker.cache.TemplateCache;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

public enum FreeMarkerUtilFactory {
    INSTANCE;

    /**
     * @param clazz    class whose class loader finds the templates
     * @param basePath classpath folder of the templates, such as "templates"
     */
    public FreeMarkerUtil getUtil4Class(Class<?> clazz, String basePath) {
        return new ClasspathFreeMarkerUtil(clazz, basePath);
    }

    private static final class ClasspathFreeMarkerUtil implements FreeMarkerUtil {

        private final Configuration configuration;

        ClasspathFreeMarkerUtil(Class<?> clazz, String basePath) {
            configuration = new Configuration(Configuration.VERSION_2_3_31);
            configuration.setDefaultEncoding("UTF-8");
            configuration.setClassForTemplateLoading(clazz, "/" + stripLeadingSlash(basePath));
            configuration.setObjectWrapper(new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_31).build());
            configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
            configuration.setLogTemplateExceptions(false);
        }

        @Override
        public void setMode(Mode mode) {
            configuration.setTemplateUpdateDelayMilliseconds(mode == Mode.DEBUG ? 0 : TemplateCache.DEFAULT_TEMPLATE_UPDATE_DELAY_MILLIS);
        }

        @Override
        public boolean process(String templatePath, Map<String, Object> root, String saveFileName) {
            try {
                String text = render(templatePath, root);
                File file = new File(saveFileName);
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create folder " + parent);
                }
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("Rendering template " + templatePath + " to " + saveFileName + " failed.", e);
                return false;
            }
        }

        @Override
        public boolean process(String templatePath, Map<String, Object> root, Writer writer) {
            try {
                template(templatePath).process(root, writer);
                writer.flush();
                return true;
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("Rendering template " + templatePath + " failed.", e);
                return false;
            }
        }

        @Override
        public boolean processWeb(String templatePath, Map<String, Object> root) {
            HttpServletResponse response = CurrentInfo.getResponse();
            if (response == null) {
                LoggerBox.EXCEPTION_LOGGER.record("Rendering template " + templatePath + " failed.",
                        new IllegalStateException("No current HTTP response"));
                return false;
            }
            response.setContentType("text/html;charset=UTF-8");
            try {
                return process(templatePath, root, response.getWriter());
            } catch (IOException e) {
                LoggerBox.EXCEPTION_LOGGER.record("Rendering template " + templatePath + " failed.", e);
                return false;
            }
        }

        @Override
        public boolean processWeb(String templatePath) {
            return processWeb(templatePath, new HashMap<String, Object>());
        }

        @Override
        public String process2Str(String templatePath, Map<String, Object> root) {
            try {
                return render(templatePath, root);
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("Rendering template " + templatePath + " failed.", e);
                return null;
            }
        }

        private String render(String templatePath, Map<String, Object> root) throws IOException, TemplateException {
            StringWriter writer = new StringWriter();
            template(templatePath).process(root, writer);
            return writer.toString();
        }

        private Template template(String templatePath) throws IOException {
            String name = stripLeadingSlash(templatePath);
            if (!name.endsWith(".ftl")) {
                name = name + ".ftl";
            }
            return configuration.getTemplate(name);
        }

        private static String stripLeadingSlash(String path) {
            String result = path == null ? "" : path;
            while (result.startsWith("/")) {
                result = result.substring(1);
            }
            return result;
        }
    }
}
