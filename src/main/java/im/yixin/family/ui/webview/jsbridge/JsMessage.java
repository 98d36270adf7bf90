/*
 * Holds one call parsed from the page: its id, method name and raw params string.
 */
package im.yixin.family.ui.webview.jsbridge;

public class JsMessage {

    public int id;
    public String method;
    public String params;

    public JsMessage(int id, String method, String params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }

}
