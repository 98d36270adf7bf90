package im.yixin.family.ui.timeline.b;

import android.text.TextUtils;

public class FeedEntry {
    private String title;
    private String detail;
    private long time;
    private String author;
    private long imageId;
    private String extra;
    private String content;

    /**
     * Builds an entry with no image: imageId stays 0, and extra and content stay null.
     */
    public static FeedEntry create(String author, long time) {
        return new FeedEntry(author, time);
    }

    public static FeedEntry createWithImage(String author, long time, long imageId, String extra, String content) {
        return new FeedEntry(author, time, imageId,extra,content);
    }

    private FeedEntry(String author, long time,long imageId,String extra,String content) {
        this.author = author;
        this.time = time;
        this.imageId = imageId;
        this.extra = extra;
        this.content = content;
    }

    private FeedEntry(String author, long time) {
        this.author = author;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * An imageId of 0 means there is no image. Entries built by create() always report false.
     */
    public boolean hasImage() {
        return imageId != 0;
    }

    public long getTime() {
        return time;
    }

    public long getImageId() {
        return imageId;
    }

    public String getShortContent() {
        return ellipsize(content);
    }

    /**
     * Null or empty content gives "". Content longer than 12 characters keeps the first 11 and
     * adds "..". For example, 20 characters become 13.
     */
    private static String ellipsize(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (content.length() > 12) {
            return content.substring(0, 12 - 1) + "..";
        } else {
            return content;
        }

    }

    public String getAuthor() {
        return author;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedEntry feedEntry = (FeedEntry) o;

        // Only time, author and imageId take part in equality; title, detail, extra and content
        // are ignored. author must not be null here.
        return time == feedEntry.time && author.equals(feedEntry.author) && imageId == feedEntry.imageId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its two halves. The fields match equals, so
        // equal entries hash equally.
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + author.hashCode();
        result = 31 * result + (int) (imageId ^ (imageId >>> 32));
        return result;
    }
}
