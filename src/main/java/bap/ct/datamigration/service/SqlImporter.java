/*
 * Runs a migration SQL script against a target database. ImportTask reads the named file from the
 * classpath root folder, and splitStatements turns its text into separate statements. execute
 * sends them over one JDBC connection with auto-commit off, commits after the last one, or rolls
 * back on the first failure. Errors are logged and turned into a false result rather than thrown.
 */
package bap.ct.datamigration.service;

import bap.core.logger.LoggerBox;
import bap.ct.datamigration.formbean.ConnectionProperty;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 把数据迁移生成的SQL脚本导入目的数据库
 */
public final class SqlImporter {

    private SqlImporter() {
    }

    /**
     * 一次导入任务：读取 DataMigrationService 在类路径根目录下生成的脚本（UTF-8），
     * 拆分为语句后通过JDBC在目的数据库上的一个事务中执行。
     * <p>
     * 语句以单引号字符串之外的 ';' 结束（字符串中的 '' 表示一个单引号）；
     * 字符串之外以 "--" 开头的行是注释，被跳过；空语句被跳过。
     */
    public static class ImportTask {

        private final String fileName;
        private final ConnectionProperty connectionProperty;

        /**
         * @param fileName
         *            脚本文件名，位于类路径根目录
         * @param connectionProperty
         *            目的数据库的连接属性
         */
        public ImportTask(String fileName, ConnectionProperty connectionProperty) {
            this.fileName = fileName;
            this.connectionProperty = connectionProperty;
        }

        /**
         * 执行导入，全部语句成功时提交，任一语句失败时回滚
         *
         * @return 是否导入成功
         */
        public boolean execute() {
            // Stays null until the connection opens, so the catch and finally blocks can tell
            // whether there is anything to roll back or close.
            Connection conn = null;
            try {
                // The file is read and split before any connection is made, so a missing or
                // unreadable script fails without touching the target database.
                String script = new String(Files.readAllBytes(new File(scriptFolder(), fileName).toPath()),
                        StandardCharsets.UTF_8);
                List<String> statements = splitStatements(script);

                Class.forName(connectionProperty.getDriver());
                conn = DriverManager.getConnection(connectionProperty.getUrl(), connectionProperty.getUser(),
                        connectionProperty.getPass());
                // With auto-commit off, every statement belongs to one transaction until commit or
                // rollback.
                conn.setAutoCommit(false);
                Statement statement = conn.createStatement();
                // The inner finally closes the statement even when an execute throws, before the
                // outer catch rolls back.
                try {
                    for (String sql : statements) {
                        statement.execute(sql);
                    }
                } finally {
                    statement.close();
                }
                conn.commit();
                return true;
            } catch (Exception e) {
                // Any Exception ends up here, including file, driver loading and SQL errors.
                LoggerBox.EXCEPTION_LOGGER.record("执行数据迁移脚本【" + fileName + "】发生异常", e);
                if (conn != null) {
                    try {
                        conn.rollback();
                    } catch (SQLException ex) {
                        LoggerBox.EXCEPTION_LOGGER.record("回滚数据迁移脚本的执行发生异常", ex);
                    }
                }
                return false;
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        LoggerBox.EXCEPTION_LOGGER.record("关闭目的数据库连接发生异常", e);
                    }
                }
            }
        }
    }

    /**
     * 脚本所在目录：类路径根目录，与 DataMigrationService 写出脚本的位置相同
     */
    private static String scriptFolder() {
        URL url = DataMigrationService.class.getResource("/");
        try {
            // toURI().getPath() decodes escapes such as %20 in folder names. The raw URL path is
            // used when the URL is not a valid URI.
            return url.toURI().getPath();
        } catch (URISyntaxException e) {
            return url.getPath();
        }
    }

    /**
     * 把脚本拆分为语句，见 ImportTask 的说明
     */
    private static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean inQuote = false;
        boolean lineStart = true;
        int length = script.length();
        int i = 0;
        // 跳过UTF-8的BOM
        if (length > 0 && script.charAt(0) == '\uFEFF') {
            i = 1;
        }
        // Example: "insert into t values('a;b');\n-- note\ninsert into t values('it''s')" yields
        // two statements. The ';' inside quotes is kept, the comment line is dropped, and the
        // doubled quote toggles inQuote off and then on again.
        while (i < length) {
            // Comments are recognised only at the start of a line and outside a string. A "--"
            // after code on the same line stays part of the statement, and a line starting with
            // "--" inside a multi-line string is kept.
            if (lineStart && !inQuote) {
                int j = i;
                while (j < length && (script.charAt(j) == ' ' || script.charAt(j) == '\t')) {
                    j++;
                }
                if (script.startsWith("--", j)) {
                    // 注释行，跳到下一行
                    int end = script.indexOf('\n', j);
                    // lineStart is not reset here, so the next line is checked for a comment too.
                    // A comment on the last line with no newline ends the scan.
                    i = end < 0 ? length : end + 1;
                    continue;
                }
            }
            char c = script.charAt(i++);
            // Only a newline sets lineStart, so with \r\n endings the \r clears it and the \n sets
            // it again.
            lineStart = c == '\n';
            if (c == '\'') {
                // 字符串中的 '' 使状态切换两次，仍在字符串中
                inQuote = !inQuote;
                current.append(c);
            } else if (c == ';' && !inQuote) {
                addStatement(statements, current);
            } else {
                current.append(c);
            }
        }
        // Flushes a final statement that has no trailing ';'.
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        // Trimming and then skipping empty text means ";;", or a file of only comments, produces
        // no statements.
        String sql = current.toString().trim();
        if (!sql.isEmpty()) {
            statements.add(sql);
        }
        current.setLength(0);
    }
}
