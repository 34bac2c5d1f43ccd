package com.zalrera.yp.model;

import java.io.Serializable;

/**
 * One search term from the business launch lists. The field names match the server keys, and the
 * items are saved to preferences with Gson.
 */
public class BusinessItems implements Serializable {
    private static final long serialVersionUID = 5092516787634178237L;
    private String id;
    private String timestamp;
    private String display_name;
    private String search_term;
    private BusinessIcon businessIcon;

    public void setId(String id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setSearch_term(String search_term) {
        this.search_term = search_term;
    }

    public BusinessIcon getBusinessIcon() {
        return businessIcon;
    }

    public void setBusinessIcon(BusinessIcon businessIcon) {
        this.businessIcon = businessIcon;
    }
}
