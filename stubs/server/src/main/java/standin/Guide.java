// Stand-in for the UpTV server: channels 1-26 and dated programmes made from the seed's daily templates (seed/programs.json).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The seed gives, per channel, templates with a local time of day, a duration, a title and a kind; the kind
 * (seed "kinds") gives category, subCategory, description (with its "Critique : " part), directors and actors,
 * which a template may also give itself. Each day of any asked window
 * gets one programme per template, at that time in the server's zone (standin.zone, else the JVM's), with the
 * stable id p<yyyyMMdd>-<channel>-<slot>.
 */
final class Guide {

    private static final Pattern ID = Pattern.compile("p(\\d{8})-(\\d{2})-(\\d+)");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final JSONArray channels;
    private final JSONObject kinds;
    private final String thumbnail;
    private final ZoneId zone = ZoneId.of(System.getProperty("standin.zone", ZoneId.systemDefault().getId()));

    Guide(Path seedFile, String base) throws IOException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        channels = seed.getJSONArray("channels");
        kinds = seed.getJSONObject("kinds");
        thumbnail = base + "/pics/programs/" + seed.getString("thumbnail");
    }

    static JSONObject channel(JSONObject c) {
        return new JSONObject().put("_id", "channel" + c.getInt("number")).put("number", c.getInt("number")).put("name", c.getString("name"));
    }

    JSONArray channels() {
        JSONArray out = new JSONArray();
        for (int i = 0; i < channels.length(); i++) out.put(channel(channels.getJSONObject(i)));
        return out;
    }

    /** The programmes that overlap [from, to) (epoch milliseconds), by channel then start. */
    JSONArray programs(long from, long to) {
        JSONArray out = new JSONArray();
        LocalDate first = java.time.Instant.ofEpochMilli(from).atZone(zone).toLocalDate().minusDays(1);
        LocalDate last = java.time.Instant.ofEpochMilli(to).atZone(zone).toLocalDate();
        for (int c = 0; c < channels.length(); c++) {
            JSONArray templates = channels.getJSONObject(c).getJSONArray("programs");
            for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
                for (int s = 0; s < templates.length(); s++) {
                    JSONObject p = make(channels.getJSONObject(c), s, day, false, from, to);
                    if (p != null) out.put(p);
                }
            }
        }
        return out;
    }

    /** One programme with its detail (subCategory, likers, credits, description), or null for an unknown id. */
    JSONObject program(String id) {
        Matcher m = ID.matcher(id);
        if (!m.matches()) return null;
        int number = Integer.parseInt(m.group(2)), slot = Integer.parseInt(m.group(3));
        for (int c = 0; c < channels.length(); c++) {
            JSONObject ch = channels.getJSONObject(c);
            if (ch.getInt("number") == number && slot < ch.getJSONArray("programs").length()) {
                return make(ch, slot, LocalDate.parse(m.group(1), DAY), true, Long.MIN_VALUE, Long.MAX_VALUE);
            }
        }
        return null;
    }

    /** The programme of a channel's slot on a day, or null when it is not on between from and to. */
    private JSONObject make(JSONObject ch, int slot, LocalDate day, boolean detail, long from, long to) {
        JSONObject template = ch.getJSONArray("programs").getJSONObject(slot);
        JSONObject t = new JSONObject(kinds.optJSONObject(template.optString("kind"), new JSONObject()).toMap());
        for (String key : template.keySet()) t.put(key, template.get(key));
        long start = day.atTime(LocalTime.parse(t.getString("time"))).atZone(zone).toInstant().toEpochMilli();
        long stop = start + t.getLong("duration") * 60_000L;
        if (start >= to || stop <= from) return null;
        JSONObject p = new JSONObject()
                .put("_id", String.format("p%s-%02d-%d", day.format(DAY), ch.getInt("number"), slot))
                .put("start", Store.date(start))
                .put("stop", Store.date(stop))
                .put("title", t.getString("title"))
                .put("category", t.optString("category"))
                .put("thumbnail", thumbnail)
                .put("likes", 0)
                .put("channel", channel(ch));
        if (detail) {
            // Nothing in the app sends a like, so no programme has likers.
            p.put("subCategory", t.optString("subCategory"))
                    .put("likers", new JSONArray())
                    .put("credits", new JSONObject()
                            .put("directors", t.optJSONArray("directors", new JSONArray()))
                            .put("actors", t.optJSONArray("actors", new JSONArray())))
                    .put("description", t.optString("description"));
        }
        return p;
    }
}
