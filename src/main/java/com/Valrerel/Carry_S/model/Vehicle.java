/*
 * Holds a vehicle's id, integer type, double weight, int length, licence text and picture name;
 * VehicleSchedule keeps one. Setters return this for chaining.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;

public class Vehicle implements Serializable {
    private int id;
    private int type;
    private double weight;
    private int length;
    private String licence;
    private String pic;

    /**
     * id and pic can be set but have no getter here, so they are not read back through this class.
     */
    public Vehicle setId(int id) {
        this.id = id;
        return this;
    }

    public Vehicle setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public int getLength() {
        return length;
    }

    public Vehicle setLength(int length) {
        this.length = length;
        return this;
    }

    public String getLicence() {
        return licence;
    }

    public Vehicle setLicence(String licence) {
        this.licence = licence;
        return this;
    }

    public int getType() {
        return type;
    }

    public Vehicle setType(int type) {
        this.type = type;
        return this;
    }

    public double getWeight() {
        return weight;
    }

    public Vehicle setWeight(double weight) {
        this.weight = weight;
        return this;
    }
}
