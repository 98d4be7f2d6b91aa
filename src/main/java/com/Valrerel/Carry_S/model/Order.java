/*
 * Data for one order. It holds a code, a date label, begin and end positions, owner and shipper
 * users, and integer codes ctype, cmode, vtype and vlength. It also holds a double count and
 * money, remark and contact text, an owners string, a list of ratings and an integer state. Every
 * setter returns this, so an Order can be filled in one chained call.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;
import java.util.List;

/**
 * 包车数据实体
 */
public class Order implements Serializable {

    private int id;
    private String code;
    /**
     * The date is a DateLabel, so its display text comes from DateLabel.formatLabel once a date
     * has been set there.
     */
    private DateLabel date;
    private Position begin;
    private Position end;
    /**
     * owner and shipper are both typed as User, so either may hold a subtype such as Driver or
     * VehicleSchedule.
     */
    private User owner;
    private User shipper;
    private int ctype;
    private int cmode;
    private double count;
    private int vtype;
    private int vlength;
    private double money;
    private String remark;
    private String contact;
    /**
     * owners has a setter only; it is written here but not read back through this class.
     */
    private String owners;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show up
     * through getComments.
     */
    private List<Rating> comments;
    private int state;

    /**
     * Returns the stored list itself, which is null if setComments was never called.
     */
    public List<Rating> getComments() {
        return comments;
    }

    public Order setComments(List<Rating> comments) {
        this.comments = comments;
        return this;
    }

    public Order setOwners(String owners) {
        this.owners = owners;
        return this;
    }

    public int getId() {
        return id;
    }

    public Order setId(int id) {
        this.id = id;
        return this;
    }

    public User getOwner() {
        return owner;
    }

    public Order setOwner(User owner) {
        this.owner = owner;
        return this;
    }

    public User getShipper() {
        return shipper;
    }

    public Order setShipper(User shipper) {
        this.shipper = shipper;
        return this;
    }

    public Position getBegin() {
        return begin;
    }

    public Order setBegin(Position begin) {
        this.begin = begin;
        return this;
    }

    public double getCount() {
        return count;
    }

    public Order setCount(double count) {
        this.count = count;
        return this;
    }

    public int getCmode() {
        return cmode;
    }

    public Order setCmode(int cmode) {
        this.cmode = cmode;
        return this;
    }

    public int getCtype() {
        return ctype;
    }

    public Order setCtype(int ctype) {
        this.ctype = ctype;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Order setCode(String code) {
        this.code = code;
        return this;
    }

    public DateLabel getDate() {
        return date;
    }

    public Order setDate(DateLabel date) {
        this.date = date;
        return this;
    }

    public Position getEnd() {
        return end;
    }

    public Order setEnd(Position end) {
        this.end = end;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public Order setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getContact() {
        return contact;
    }

    public Order setContact(String contact) {
        this.contact = contact;
        return this;
    }

    public int getState() {
        return state;
    }

    public Order setState(int state) {
        this.state = state;
        return this;
    }

    public int getVlength() {
        return vlength;
    }

    public Order setVlength(int vlength) {
        this.vlength = vlength;
        return this;
    }

    public int getVtype() {
        return vtype;
    }

    public Order setVtype(int vtype) {
        this.vtype = vtype;
        return this;
    }

    public double getMoney() {
        return money;
    }

    public Order setMoney(double money) {
        this.money = money;
        return this;
    }

    /**
     * Has no setters or value-taking constructor; WaybillClient fills score and total directly.
     */
    public static class Rating {
        private int score;
        private int total;

        public int getTotal() {
            return total;
        }

        public int getScore() {
            return score;
        }
    }
}
