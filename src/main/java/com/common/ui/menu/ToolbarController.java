package com.common.ui.menu;

/**
 * Decides whether a bottom toolbar holds the options menu. An activity disables it while an
 * action mode owns the menu and enables it again afterwards.
 */
public interface ToolbarController {

    boolean isActive();

    void enable();

    void disable();
}
