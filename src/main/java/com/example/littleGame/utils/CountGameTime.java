/*
 * Keeps per-day, per-game play-time totals as a JSON object. The object is stored under
 * "CountData" in a LocalStorageHelp store keyed by "100000" and the current user id from GameUtil.
 * AddGameTime reloads from storage, adds the time at gameList2 → date → gameId, and saves back, so
 * each call is a full read-modify-write.
 */
package com.example.littleGame.utils;

import android.content.Context;

import com.example.littleGame.game.GameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CountGameTime {
    private static CountGameTime instance;

    /**
     * In-memory copy of the stored data. It is null until the first successful load and keeps its
     * previous value if stored text is not valid JSON.
     */
    private JSONObject _jsonObject;

    /**
     * Lazily created, and the method is synchronized so concurrent first calls share one instance.
     */
    public synchronized static CountGameTime getInstance() {
        if (instance == null) {
            instance = new CountGameTime();
        }
        return instance;
    }

    /**
     * Missing or empty stored data is treated as "{}".
     */
    public void load(){
        GameUtil g = GameUtil.getInstance();
        LocalStorageHelp localStorage = LocalStorageHelp.getInstance(g.getContext(), "100000",g.getUserId());
        String countData = localStorage.getItem("CountData");
        if(countData == null || countData.length() == 0) {
            countData = "{}";
        }
        try {
            _jsonObject = new JSONObject(countData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving is skipped when GameUtil has no context or nothing has been loaded yet.
     */
    public void save(){
        GameUtil g = GameUtil.getInstance();
        Context cxt = g.getContext();
        if(cxt != null) {
            LocalStorageHelp localStorage = LocalStorageHelp.getInstance(g.getContext(), "100000",g.getUserId());
            if(_jsonObject != null) {
                localStorage.setItem("CountData", _jsonObject.toString());
            }
        }
    }

    /**
     * Produces the day key in local time with the pattern yyyy-MM-dd.
     */
    private String getDateStr(){
        Date date = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        return sdfDate.format(date);
    }

    /**
     * optLong returns 0 for a game not yet seen that day. For example, a stored total of 120 plus
     * AddGameTime(id, 30) saves 150. A new day starts a fresh object, so earlier days keep their
     * totals.
     */
    public void AddGameTime(String gameId, long time){
        load();
        try {
            JSONObject gameList = _jsonObject.optJSONObject("gameList2");
            if(gameList == null) {
                gameList = new JSONObject();
                _jsonObject.putOpt("gameList2", gameList);
            }

            String dateStr = getDateStr();

            JSONObject dayTimes = gameList.optJSONObject(dateStr);
            if(dayTimes == null) {
                dayTimes = new JSONObject();
                gameList.putOpt(dateStr, dayTimes);
            }

            long old = dayTimes.optLong(gameId);
            dayTimes.putOpt(gameId, time + old);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }
}
