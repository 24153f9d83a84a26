package com.beltetor.Models;

/**
 * One row of the results list: a participant's totals on a route, with the time already formatted.
 */
public class Participant {
    private final String uid;
    private final String name;
    private final int points;
    private final int bal;
    private final String time;
    private final String rid;

    public Participant(String uid, String name, int points, int bal, String time, String rid) {
        this.uid = uid;
        this.name = name;
        this.points = points;
        this.bal = bal;
        this.time = time;
        this.rid = rid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getBal() {
        return bal;
    }

    public String getTime() {
        return time;
    }

    public String getRid() {
        return rid;
    }
}
