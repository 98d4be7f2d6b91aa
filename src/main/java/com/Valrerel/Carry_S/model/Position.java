/*
 * Describes a place: name, longitude and latitude as doubles, address text, and the integers code,
 * type, zoom, level, bdid, mode and rank. Setters return this for chaining. mode starts at 2 and
 * rank at 1, while the other ints start at 0.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;

public class Position implements Serializable {
    private String name;
    private double lon;
    private double lat;
    private String addr;
    private int code;
    private int type;
    private int zoom;
    private int level;
    private int bdid;
    private int mode = 2;
    private int rank = 1;

    public int getZoom() {
        return zoom;
    }

    public Position setZoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    /**
     * bdid and level have setters only and are not read back through this class.
     */
    public Position setBdid(int bdid) {
        this.bdid = bdid;
        return this;
    }

    public String getAddr() {
        return addr;
    }

    public Position setAddr(String addr) {
        this.addr = addr;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public Position setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getCode() {
        return code;
    }

    public Position setCode(int code) {
        this.code = code;
        return this;
    }

    public Position setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getType() {
        return type;
    }

    public Position setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        // Whenever code is 0, this getter writes "全国" into name, so a name given by setName is
        // overwritten on the next read. A fresh Position whose code was never set reads as "全国".
        if (this.code == 0) {
            this.name = "全国";
        }
        return name;
    }

    public Position setName(String name) {
        this.name = name;
        return this;
    }

    public double getLon() {
        return lon;
    }

    public Position setLon(double lon) {
        this.lon = lon;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public Position setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public int getRank() {
        return rank;
    }

    public Position setRank(int rank) {
        this.rank = rank;
        return this;
    }
}
