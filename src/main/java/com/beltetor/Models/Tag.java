package com.beltetor.Models;

/**
 * A route tag as written to NFC or a QR code. The field names are the JSON keys, in the order that
 * JsonService.calculateSign signs them.
 */
public class Tag {
    private final String id;
    private final String point;
    private final String veight;
    private final String begin;
    private final String end;
    private final String org;
    private final long sign;

    public Tag(String id, String point, String veight, String begin, String end, String org, long sign) {
        this.id = id;
        this.point = point;
        this.veight = veight;
        this.begin = begin;
        this.end = end;
        this.org = org;
        this.sign = sign;
    }
}
