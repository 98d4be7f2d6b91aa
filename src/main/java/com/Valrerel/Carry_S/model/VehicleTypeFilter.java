/*
 * Holds a filter choice of id, name and all flag. resolveName sets the name from the id, taking it
 * from LengthTypeDao's getLengthType for any non-zero id.
 */
package com.Valrerel.Carry_S.model;

import com.Valrerel.Carry_S.dao.LengthTypeDao;

import java.io.Serializable;

public class VehicleTypeFilter implements Serializable {

    private int id;
    private String name;
    private boolean all;

    public boolean isAll() {
        return all;
    }

    public VehicleTypeFilter setAll(boolean all) {
        this.all = all;
        return this;
    }

    public int getId() {
        return id;
    }

    public VehicleTypeFilter setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public VehicleTypeFilter setName(String name) {
        this.name = name;
        return this;
    }

    public VehicleTypeFilter resolveName() {
        // Id 0 skips the lookup and yields "不限". setId leaves the name as it was, so resolveName
        // must run after the id changes.
        if (this.id == 0) {
            this.name = "不限";
        } else {
            this.name = LengthTypeDao.getInstance().getLengthType(this.id).getName();
        }
        return this;
    }
}
