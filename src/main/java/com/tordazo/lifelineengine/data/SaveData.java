/*
 * Serializable record of one game's saved progress, which StorySaverService writes with Java
 * serialization to local files and to the Wearable data layer. On load, the local copy is kept
 * over the remote one only when its timestamp is larger.
 */
package com.tordazo.lifelineengine.data;

import java.io.Serializable;

public class SaveData implements Serializable {
    public String game;
    public byte[] playerData;
    public String gameData;
    public String language;
    public long timestamp;
    public Integer[] delayIndices; //array of nodes that have delays

    public SaveData(String game, byte[] playerData, String gameData, String language, long timestamp, Integer[] delayIndices) {
        this.game = game;
        this.playerData = playerData;
        this.gameData = gameData;
        this.language = language;
        this.timestamp = timestamp;
        this.delayIndices = delayIndices;
    }
}
