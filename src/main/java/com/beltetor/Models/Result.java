package com.beltetor.Models;

import java.util.List;

/**
 * One athlete's result on a route, as read from a QR code, a JSON file or the route's logs.
 */
public class Result {
    private String rid;
    private String uid;
    private String un;
    private String org;
    private String st;
    private String fi;
    private int points;
    private int bal;
    private List<Detail> detail;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getFi() {
        return fi;
    }

    public void setFi(String fi) {
        this.fi = fi;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getBal() {
        return bal;
    }

    public void setBal(int bal) {
        this.bal = bal;
    }

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }

    /**
     * One visited point: its number, its value and the time it was taken.
     */
    public static class Detail {
        private String p;
        private String v;
        private String t;

        public Detail(String p, String v, String t) {
            this.p = p;
            this.v = v;
            this.t = t;
        }

        public String getP() {
            return p;
        }

        public String getV() {
            return v;
        }

        public String getT() {
            return t;
        }
    }
}
