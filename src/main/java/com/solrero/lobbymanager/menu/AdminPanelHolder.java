/*
 * Marker holder identifying an inventory as the admin lobby panel.
 */
package com.solrero.lobbymanager.menu;

public final class AdminPanelHolder extends BaseMenuHolder {
}
