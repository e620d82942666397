package com.example.littleGame.utils;

import android.content.Context;

import com.example.littleGame.game.GameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CountGameTime {
    private static CountGameTime instance;

    private JSONObject _jsonObject;

    public synchronized static CountGameTime getInstance() {
        if (instance == null) {
            instance = new CountGameTime();
        }
        return instance;
    }

    public void load(){
        GameUtil g = GameUtil.getInstance();
        LocalStorageHelp localStorage = LocalStorageHelp.getInstance(g.getContext(), "100000",g.getUserId());
        String str = localStorage.getItem("CountData");
        if(str == null || str.length() == 0) {
            str = "{}";
        }
        try {
            _jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    private String getDateStr(){
        Date date = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        return sdfDate.format(date);
    }

    public void AddGameTime(String str, long time){
        load();
        try {
            JSONObject m = _jsonObject.optJSONObject("gameList2");
            if(m == null) {
                m = new JSONObject();
                _jsonObject.putOpt("gameList2", m);
            }

            String dateStr = getDateStr();

            JSONObject d = m.optJSONObject(dateStr);
            if(d == null) {
                d = new JSONObject();
                m.putOpt(dateStr, d);
            }

            long old = d.optLong(str);
            d.putOpt(str, time + old);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }
}
