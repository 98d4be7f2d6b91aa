/*
 * Account data for one user: id, integer type, phone, ticket, head picture name, state and verify
 * state, verification name, balance and frozen amounts, card, integral and grade integers, submit
 * and finish counts, and a position with its date label. Driver and VehicleSchedule extend it.
 * Most setters return void; those for protectState, balance, frozen, card and integral return this
 * and can be chained.
 */
package com.Valrerel.Carry_S.model;

import java.io.Serializable;

public class User implements Serializable {

    private int id;
    private int type;
    private String phone;
    private String ticket;

    private String headPic;

    private int state;

    private int verifyState;

    private String verifyName;

    private double balance;

    private double frozen;

    private int card;

    private int integral;

    private int grade;

    /**
     * Starts at -1, while every other int field starts at 0, so an unset protectState can be told
     * apart from a stored 0.
     */
    private int protectState = -1;

    private int submitCount;

    private int finishCount;

    private DateLabel posDate;

    private Position position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getHeadPicUrl() {
        // A blank or missing picture gives null rather than a bare base address. For example, "  "
        // gives null, while "a.jpg" gives the fixed base address plus "a.jpg". The trim is used
        // only for the test, so " a.jpg" keeps its leading space in the result.
        if (this.headPic == null || this.headPic.trim().isEmpty()) {
            return null;
        }
        return "http://pic.freight.example/" + headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    /**
     * state, card and posDate have setters only and are not read back through this class.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public int getProtectState() {
        return protectState;
    }

    public User setProtectState(int protectState) {
        this.protectState = protectState;
        return this;
    }

    public double getBalance() {
        return balance;
    }

    public User setBalance(double balance) {
        this.balance = balance;
        return this;
    }

    public double getFrozen() {
        return frozen;
    }

    public User setFrozen(double frozen) {
        this.frozen = frozen;
        return this;
    }

    public User setCard(int card) {
        this.card = card;
        return this;
    }

    public int getIntegral() {
        return integral;
    }

    public User setIntegral(int integral) {
        this.integral = integral;
        return this;
    }

    public String getVerifyName() {
        return verifyName;
    }

    public void setVerifyName(String verifyName) {
        this.verifyName = verifyName;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setPosDate(DateLabel posDate) {
        this.posDate = posDate;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
