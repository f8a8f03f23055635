/*
 * Plain data holder for one ad entry made of nine string fields, each with a getter and setter and
 * no checks; toString joins them into one line of text.
 */
package com.wellatra.mytravelnote.server.vo;

public class AdSpec {
    private String action;
    private String extra;
    private String id;
    private String pkg;
    private String popup;
    private String title;
    private String type;
    private String uriparse;
    private String url;

    public String getAction() {
        return action;
    }

    public String getExtra() {
        return extra;
    }

    public String getId() {
        return id;
    }

    public String getPkg() {
        return pkg;
    }

    public String getPopup() {
        return popup;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUriparse() {
        return uriparse;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUriparse(String uriparse) {
        this.uriparse = uriparse;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Joins the fields with single spaces in the order id, type, title, url, action, uriparse,
        // pkg, popup, extra, which differs from the declaration order; string concatenation turns
        // a null field into the word null, so a fresh spec prints null nine times.
        return id +" "
                +type+" "
                +title+" "
                +url+" "
                +action+" "
                +uriparse+" "
                +pkg+" "
                +popup+" "
                +extra;
    }
}
