/*
 * A User that also carries a Vehicle and two route groups. The release group has a state, begin
 * and end positions and a remark. The plan group has a state, a DateLabel date, begin and end
 * positions and a remark. Its own setters return VehicleSchedule, but inherited User setters
 * return void or User, so a chain must call the VehicleSchedule setters first.
 */
package com.Valrerel.Carry_S.model;

public class VehicleSchedule extends User {
    private Vehicle vehicle;
    private int releaseState;
    private Position releaseBegin;
    private Position releaseEnd;
    private String releaseRemark;
    private int planState;
    private DateLabel planDate;
    private Position planBegin;
    private Position planEnd;
    private String planRemark;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public VehicleSchedule setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        return this;
    }

    public int getReleaseState() {
        return releaseState;
    }

    public VehicleSchedule setReleaseState(int releaseState) {
        this.releaseState = releaseState;
        return this;
    }

    public Position getReleaseBegin() {
        return releaseBegin;
    }

    public VehicleSchedule setReleaseBegin(Position releaseBegin) {
        this.releaseBegin = releaseBegin;
        return this;
    }

    public Position getReleaseEnd() {
        return releaseEnd;
    }

    public VehicleSchedule setReleaseEnd(Position releaseEnd) {
        this.releaseEnd = releaseEnd;
        return this;
    }

    public String getReleaseRemark() {
        return releaseRemark;
    }

    public VehicleSchedule setReleaseRemark(String releaseRemark) {
        this.releaseRemark = releaseRemark;
        return this;
    }

    public int getPlanState() {
        return planState;
    }

    public VehicleSchedule setPlanState(int planState) {
        this.planState = planState;
        return this;
    }

    /**
     * planDate, planBegin, planEnd and planRemark have setters only; they are written here but not
     * read back through this class.
     */
    public VehicleSchedule setPlanDate(DateLabel planDate) {
        this.planDate = planDate;
        return this;
    }

    public VehicleSchedule setPlanBegin(Position planBegin) {
        this.planBegin = planBegin;
        return this;
    }

    public VehicleSchedule setPlanEnd(Position planEnd) {
        this.planEnd = planEnd;
        return this;
    }

    public VehicleSchedule setPlanRemark(String planRemark) {
        this.planRemark = planRemark;
        return this;
    }
}
