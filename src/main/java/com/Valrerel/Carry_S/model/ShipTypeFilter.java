/*
 * A selectable filter entry made of an id, a name and an all flag. resolveName fills the name from
 * the id, using CargoTypeDao's cargo type for a non-zero id.
 */
package com.Valrerel.Carry_S.model;

import com.Valrerel.Carry_S.dao.CargoTypeDao;

import java.io.Serializable;

public class ShipTypeFilter implements Serializable {

    private int id;
    private String name;
    private boolean all;

    public boolean isAll() {
        return all;
    }

    public ShipTypeFilter setAll(boolean all) {
        this.all = all;
        return this;
    }

    public int getId() {
        return id;
    }

    public ShipTypeFilter setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ShipTypeFilter setName(String name) {
        this.name = name;
        return this;
    }

    public ShipTypeFilter resolveName() {
        // Id 0 skips the lookup and gets "不限". setId does not refresh the name, so call
        // resolveName after it.
        if (this.id == 0) {
            this.name = "不限";
        } else {
            this.name = CargoTypeDao.getInstance().getCargoType(this.id).getName();
        }
        return this;
    }
}
