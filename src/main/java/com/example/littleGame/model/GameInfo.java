/*
 * Mutable record of one game: id, name, image URL, download URL, version and AId. The
 * five-argument constructor leaves AId null. setGameInfo overwrites all six fields from another
 * record, so an object that is already shared can be refreshed in place.
 */
package com.example.littleGame.model;

public class GameInfo {
    private String id;
    private String name;
    private String imgurl;
    private String downUrl;
    private String version;
    private String AId;

    public GameInfo() {
    }

    /**
     * AId is not taken here and stays null until setAId is called.
     */
    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
    }

    /**
     * Copies field references one by one; a null argument throws NullPointerException before
     * anything is changed.
     */
    public void setGameInfo(GameInfo gameInfo) {
        this.id = gameInfo.id;
        this.name = gameInfo.name;
        this.imgurl = gameInfo.imgurl;
        this.downUrl = gameInfo.downUrl;
        this.version = gameInfo.version;
        this.AId = gameInfo.AId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAId() {
        return AId;
    }

    public void setAId(String AId) {
        this.AId = AId;
    }
}
