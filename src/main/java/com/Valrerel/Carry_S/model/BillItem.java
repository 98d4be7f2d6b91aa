/*
 * Serializable record of one bill line: title, code, info text, integer type, count and a money
 * amount kept as a double. Transaction holds one in its indent field. Setters return this for
 * chaining.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;

public class BillItem implements Serializable {
    private String title;
    private String code;
    private String info;
    private int type;
    private int count;
    private double money;

    public String getCode() {
        return code;
    }

    public BillItem setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * count and info can be set, but this class has no getter to read either of them back.
     */
    public BillItem setCount(int count) {
        this.count = count;
        return this;
    }

    public BillItem setInfo(String info) {
        this.info = info;
        return this;
    }

    public double getMoney() {
        return money;
    }

    public BillItem setMoney(double money) {
        this.money = money;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BillItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getType() {
        return type;
    }

    public BillItem setType(int type) {
        this.type = type;
        return this;
    }
}
