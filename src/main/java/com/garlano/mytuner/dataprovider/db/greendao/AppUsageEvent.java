package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * The start or the end of one app session.
 */
public class AppUsageEvent {

    public Long id;
    public String session_id;
    public String date;
    public Boolean startup;

    public AppUsageEvent() {
    }

    public AppUsageEvent(Long id, String session_id, String date, Boolean startup) {
        this.id = id;
        this.session_id = session_id;
        this.date = date;
        this.startup = startup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getStartup() {
        return startup;
    }

    public void setStartup(Boolean startup) {
        this.startup = startup;
    }


}
