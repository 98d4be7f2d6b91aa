/*
 * Lets a list tell its host to show or hide a tip text, either alone or with an extra text.
 */
package com.Valrerel.Carry_S.listener;

/**
 * 列表状态提示
 */
public interface ListStateListener {
    void showTip(boolean isShow, String tip);

    void showTipWithExt(boolean isShow, String tip, String extText);
}
