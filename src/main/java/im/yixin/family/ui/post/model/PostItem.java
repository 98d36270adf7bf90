/*
 * Model for one pending post: an identifying key, capture time, comment, location, an editable
 * flag and a selection flag that stays false until select is called. getDateText formats the time
 * lazily and caches the result until updateTime changes the time. It uses a pattern without the
 * year when the time falls in the current year. The Calendar, Date and formatters are static and
 * shared by all items, so formatting must not run on several threads at once.
 */
package im.yixin.family.ui.post.model;

import android.support.annotation.NonNull;

import im.yixin.geo.model.LocationResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PostItem {
    private static Calendar calendar = Calendar.getInstance();
    private static Date now = new Date();
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("M月d日", Locale.getDefault());

    protected Boolean selected;
    protected long time = -1;
    protected String dateText;

    public final String key;
    public boolean editable = true;
    public String comment;
    public String locationName;
    public LocationResult location;

    private int cachedYear = -1;

    public PostItem(String key) {
        this.key = key;
    }

    public boolean updateTime(long time) {
        boolean changed = false;
        if (time != this.time) {
            this.time = time;
            dateText = null;
            changed = true;
        }
        return changed;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected != null && selected;
    }

    public void select() {
        if (selected == null) {
            selected = true;
        }
    }

    public String getDateText() {
        if (dateText == null) {
            // The current year is read once per item, at its first formatting, and reused for
            // later ones.
            if (cachedYear == -1) {
                calendar.clear();
                calendar.setTimeInMillis(System.currentTimeMillis());
                cachedYear = calendar.get(Calendar.YEAR);
            }
            calendar.clear();
            calendar.setTimeInMillis(time);
            int taskYear = calendar.get(Calendar.YEAR);
            SimpleDateFormat format = cachedYear == taskYear ? dayFormat : fullDateFormat;
            now.setTime(time);
            dateText = format.format(now);
        }
        return dateText;
    }

    @NonNull
    public LocationResult getLocation() {
        // An empty result is returned when none is set, without storing it on the item.
        return location == null ? new LocationResult() : location;
    }
}
