package com.example.littleGame.model;

/**
 * A game as the server lists it; stored as JSON in the history and collect lists.
 */
public class GameRealData {
    /**
     * Holds the game's id: the history is read back by game_name as "c", "a", "b".
     */
    public String game_name;
    public String real_name;
    public String pic_url;
    public String down_url;
    public String version;
    /**
     * The group used when suggesting other games, as "1" or "2".
     */
    public String type;

    public GameRealData() {
    }

    public GameRealData(String game_name, String real_name, String pic_url, String down_url, String version, String type) {
        this.game_name = game_name;
        this.real_name = real_name;
        this.pic_url = pic_url;
        this.down_url = down_url;
        this.version = version;
        this.type = type;
    }
}
