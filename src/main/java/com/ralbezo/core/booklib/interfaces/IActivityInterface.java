package com.ralbezo.core.booklib.interfaces;

/**
 * The three steps every screen and popup runs: find its views, fill them and attach listeners.
 */
public interface IActivityInterface {
    void InitUI();

    void InitData();

    void InitListener();
}
