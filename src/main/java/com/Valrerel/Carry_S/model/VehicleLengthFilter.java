/*
 * Holds a filter choice of id, name and all flag. resolveName sets the name from the id, taking it
 * from VehicleTypeDao's getVehicleType for any non-zero id.
 */
package com.Valrerel.Carry_S.model;

import com.Valrerel.Carry_S.dao.VehicleTypeDao;

import java.io.Serializable;

public class VehicleLengthFilter implements Serializable {

    private int id;
    private String name;
    private boolean all;

    public boolean isAll() {
        return all;
    }

    public VehicleLengthFilter setAll(boolean all) {
        this.all = all;
        return this;
    }

    public int getId() {
        return id;
    }

    public VehicleLengthFilter setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public VehicleLengthFilter setName(String name) {
        this.name = name;
        return this;
    }

    public VehicleLengthFilter resolveName() {
        // Id 0 skips the lookup and yields "不限". setId does not refresh the name, so resolveName
        // must follow it; the all flag is independent of both.
        if (this.id == 0) {
            this.name = "不限";
        } else {
            this.name = VehicleTypeDao.getInstance().getVehicleType(this.id).getName();
        }
        return this;
    }
}
