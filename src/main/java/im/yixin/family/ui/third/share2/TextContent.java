/*
 * Share payload that carries plain text and is tagged with the TEXT content type when it is built.
 */
package im.yixin.family.ui.third.share2;

public class TextContent extends ShareData {
    private String text;
    private String subtitle;


    public TextContent() {
        super(ShareLauncher.ContentType.TEXT);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public TextContent setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public String  getSubtitle(){
        return  subtitle;
    }
}
