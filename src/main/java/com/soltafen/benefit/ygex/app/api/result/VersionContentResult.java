package com.soltafen.benefit.ygex.app.api.result;

/**
 * One row of the update text; type "link" rows open link when tapped.
 */
public class VersionContentResult {

    private String type;
    private String content;
    private String link;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

}
