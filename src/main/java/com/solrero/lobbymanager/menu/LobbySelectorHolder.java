/*
 * Marker holder identifying an inventory as the player lobby selector.
 */
package com.solrero.lobbymanager.menu;

public final class LobbySelectorHolder extends BaseMenuHolder {
}
