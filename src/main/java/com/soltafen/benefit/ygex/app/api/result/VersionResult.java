/*
 * Holds the newest version's number, its update type and the rows of update text, filled from the
 * reply and read only through getters.
 */
package com.soltafen.benefit.ygex.app.api.result;

import java.util.List;

/**
 * Newest app version; updateType "confine" makes the update compulsory.
 */
public class VersionResult {

    private int versionNo;
    private String updateType;
    private List<VersionContentResult> contents;

    public int getVersionNo() {
        return versionNo;
    }

    public String getUpdateType() {
        return updateType;
    }

    public List<VersionContentResult> getContents() {
        return contents;
    }

}
