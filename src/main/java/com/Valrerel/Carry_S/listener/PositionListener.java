/*
 * Lets a position step read the host's Position and report a changed one together with a type
 * code.
 */
package com.Valrerel.Carry_S.listener;

import com.Valrerel.Carry_S.model.Position;

/**
 * 位置选择步骤与宿主之间的接口
 */
public interface PositionListener {
    Position getEntity();

    void onEntityChanged(Position entity, int type);
}
