/*
 * Holder marking an editor menu and remembering which lobby id it edits.
 */
package com.solrero.lobbymanager.menu;

public final class LobbyEditorHolder extends BaseMenuHolder {

  private final String lobbyId;

  public LobbyEditorHolder(String lobbyId) {
    this.lobbyId = lobbyId;
  }

  public String lobbyId() {
    return lobbyId;
  }
}
