import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Build tool (run by antrun before aapt): turns an SQL script into an SQLite database file, the
 * app's bundled asset. Statements end with ';' at the end of a line; lines starting with "--" are
 * comments. usage: SqlAsset <script.sql> <out.sqlite>
 */
public class SqlAsset {
    public static void main(String[] args) throws Exception {
        Path script = Path.of(args[0]);
        Path out = Path.of(args[1]);
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(script)) > 0) {
            return; // up to date
        }
        Path tmp = Path.of(out + ".tmp");
        Files.deleteIfExists(tmp);
        StringBuilder sql = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + tmp.toAbsolutePath());
             Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            int n = 0;
            for (String line : Files.readAllLines(script, StandardCharsets.UTF_8)) {
                if (line.trim().startsWith("--")) continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.executeUpdate(sql.toString());
                    sql.setLength(0);
                    n++;
                }
            }
            c.commit();
            System.out.println("SqlAsset: " + n + " statements -> " + out);
        }
        Files.move(tmp, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
