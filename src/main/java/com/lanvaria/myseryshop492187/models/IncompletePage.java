/*
 * Identifies a form page that is still incomplete, by layout id and page number; both values are
 * fixed by the constructor unless changed with the setters.
 */
package com.lanvaria.myseryshop492187.models;

public class IncompletePage {
    int layoutId;
    int page;

    public IncompletePage(int layoutId, int page) {
        this.layoutId = layoutId;
        this.page = page;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
