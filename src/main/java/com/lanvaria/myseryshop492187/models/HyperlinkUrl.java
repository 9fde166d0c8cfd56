/*
 * A description paired with a link target, both plain strings with a getter and a setter each and
 * no check that the link is well formed.
 */
package com.lanvaria.myseryshop492187.models;

import java.io.Serializable;

/**
 * A labelled link. Serializable because Mission holds it through MissionExtension.
 */
public class HyperlinkUrl implements Serializable {

    private String description;

    private String hyperlink;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }
}
