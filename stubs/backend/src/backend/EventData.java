// Stand-in for the event backend: builds the event database 2.sqlite (replaces the real export) and answers content look-ups and images.
package backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The event content of event 2: the zipped 2.sqlite (and a readme.txt, so the zip has more than one entry), its timestamp, and the rows the API answers from. */
final class EventData {
    static final String[] SERVER_TABLES = {"accounts", "comments", "favourites", "messages", "pushservice_messages"};
    private static final DateTimeFormatter DB = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(?:DAY(\\d) (\\d\\d:\\d\\d)|NOW([+-]\\d+))\\}");
    private static final Pattern DB_DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+");

    final ZoneId zone;
    final String base;
    final byte[] zip;
    volatile Instant timestamp;
    final Map<Integer, JsonObject> floors = new LinkedHashMap<>(), sessions = new LinkedHashMap<>(),
            resources = new LinkedHashMap<>(), resourceTypes = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> seed = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    EventData(File sql, String base, ZoneId zone) throws IOException, SQLException {
        this.base = base;
        this.zone = zone;
        LocalDateTime now = LocalDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES);
        String script = fill(new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8), now);
        File dir = Files.createTempDirectory("stub-backend").toFile();
        File db = new File(dir, "2.sqlite");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
             Statement st = c.createStatement()) {
            st.executeUpdate(script);
            read(st, "SELECT * FROM floors ORDER BY sort, id", floors);
            read(st, "SELECT * FROM contentsessions", sessions);
            read(st, "SELECT * FROM resources", resources);
            read(st, "SELECT * FROM resourcetypes", resourceTypes);
            read(st, "SELECT * FROM users", users);
            for (String table : SERVER_TABLES) {
                Map<Integer, JsonObject> rows = new LinkedHashMap<>();
                read(st, "SELECT * FROM " + table + " ORDER BY id", rows);
                seed.put(table, new ArrayList<>(rows.values()));
                st.executeUpdate("DROP TABLE " + table);
            }
            st.executeUpdate("PRAGMA user_version = 49");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("2.sqlite"));
            z.write(Files.readAllBytes(db.toPath()));
            z.closeEntry();
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("Event 2\n".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        zip = out.toByteArray();
        db.delete();
        dir.delete();
        timestamp = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    }

    /** Replaces {BASE}, {DAYn HH:mm} and {NOW+-m} (see event.sql). */
    private String fill(String script, LocalDateTime now) {
        LocalDate day0 = now.toLocalDate();
        Matcher m = PLACEHOLDER.matcher(script.replace("{BASE}", base));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            LocalDateTime t;
            if (m.group(1) != null) {
                t = day0.plusDays(Integer.parseInt(m.group(1))).atTime(java.time.LocalTime.parse(m.group(2)));
            } else {
                t = now.plusMinutes(Integer.parseInt(m.group(3)));
                if (t.isBefore(day0.atStartOfDay())) t = day0.atStartOfDay();
            }
            m.appendReplacement(sb, DB.format(t) + ".000000");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void read(Statement st, String sql, Map<Integer, JsonObject> into) throws SQLException {
        try (ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JsonObject row = new JsonObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    if (v == null) row.add(md.getColumnName(i), JsonNull.INSTANCE);
                    else if (v instanceof Number) row.add(md.getColumnName(i), new JsonPrimitive((Number) v));
                    else if (DB_DATE.matcher(v.toString()).matches()) row.addProperty(md.getColumnName(i), iso(instant(v.toString())));
                    else row.addProperty(md.getColumnName(i), v.toString());
                }
                into.put(rs.getInt("id"), row);
            }
        }
    }

    String iso(Instant t) {
        return ISO.format(t.atZone(zone));
    }

    /** An ISO date of a row (as read) back to an Instant. */
    static Instant instantOf(JsonObject row, String key) {
        return java.time.OffsetDateTime.parse(row.get(key).getAsString(), ISO).toInstant();
    }

    private Instant instant(String dbText) {
        return LocalDateTime.parse(dbText.substring(0, 19), DB).atZone(zone).toInstant();
    }

    /** Placeholder image for /images/{floors|users|logos|abstracts}/{id}.{png|jpg}: one solid shape, or null. */
    byte[] image(String kind, int id) {
        int[] size = "floors".equals(kind) ? new int[]{800, 600} : "users".equals(kind) ? new int[]{96, 96}
                : "logos".equals(kind) ? new int[]{200, 100} : "abstracts".equals(kind) ? new int[]{400, 300} : null;
        if (size == null) return null;
        return images.computeIfAbsent(kind + id, k -> draw(size[0], size[1], "users".equals(kind),
                "abstracts".equals(kind) ? "jpg" : "png", (id * 97 + kind.length() * 31) % 6));
    }

    private static byte[] draw(int w, int h, boolean circle, String format, int colour) {
        int[] palette = {0x4F81BD, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x - w / 2.0, dy = y - h / 2.0, r = Math.min(w, h) / 2.0 - 2;
                boolean inside = circle ? dx * dx + dy * dy <= r * r : x >= w / 20 && x < w - w / 20 && y >= h / 20 && y < h - h / 20;
                img.setRGB(x, y, inside ? palette[colour] : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
