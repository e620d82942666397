/*
 * Process-wide store of game metadata: a list of GameInfo entries, a navigate list of string maps
 * parsed from GameUtil's JSON, a push token and parsed login data. Each navigate map is also
 * merged into the game list by id. Lookups by id therefore check the GameInfo list first and fall
 * back to the navigate maps. The login JSON sets GameUtil's online-version flag and supplies the
 * per-type ad settings that getServerAdConfig reads.
 */
package com.example.littleGame.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

    private static DataManager instance;

    private List<GameInfo> gameList = new ArrayList<>();

    public static final String DC_SPLASH = "dc_splash";
    public static final String DC_BANNER = "dc_banner";
    public static final String DC_NATIVE = "dc_native";
    public static final String DC_IN = "dc_in";
    public static final String DC_PB = "dc_pb_store_and_juzhen";


    /**
     * The instance is created lazily, and synchronized stops two first callers on different
     * threads from each creating one.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    /**
     * Merges by id. The first entry whose id equals the new one receives the new data through
     * setGameInfo and nothing is appended; otherwise the entry is added at the end. A null
     * argument is ignored.
     */
    public void addGameInfo(GameInfo gameInfo) {
        if (gameInfo == null) return;
        boolean isAdd = false;
        for (GameInfo game : gameList) {
            // An existing entry with the new entry's id is updated in place instead of appended.
            if (game.getId().equals(gameInfo.getId())) {
                isAdd = true;
                game.setGameInfo(gameInfo);
                break;
            }
        }
        if (!isAdd) {
            gameList.add(gameInfo);
        }
    }

    public void addGameInfo(Map<String, String> gameInfoMap) {
        GameInfo gameInfo = new GameInfo(
                gameInfoMap.get("id"),
                gameInfoMap.get("name"),
                gameInfoMap.get("imgurl"),
                gameInfoMap.get("downUrl"),
                gameInfoMap.get("version")
        );
        // Every map-built entry gets the current app's id as AId.
        gameInfo.setAId(GameUtil.getInstance().getAppId());
        addGameInfo(gameInfo);
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    private String mPushToken = "";

    public void savePushToken(String token) {
        this.mPushToken = token;
    }

    public String getPushToken() {
        return mPushToken;
    }

    private boolean isGetedPushtoken = false;

    /**
     * Returns the token only on the first call. Every later call returns an empty string, even if
     * savePushToken stores a new token afterwards.
     */
    public String getPushTokenOnce() {
        if (isGetedPushtoken) {
            return "";
        }
        isGetedPushtoken = true;
        return mPushToken;
    }

    /**
     * Looks in the GameInfo list first, then in the navigate map with the same id, and returns
     * null when neither has it. getGameUrl and getVersion use the same order.
     */
    public String getGameName(String gameId) {
        GameInfo gameInfo = getGameInfo(gameId);
        if (gameInfo != null) {
            return gameInfo.getName();
        } else {
            return getGameNameWithNavgate(gameId);
        }
    }

    public String getGameUrl(String gameId) {
        GameInfo gameInfo = getGameInfo(gameId);
        if (gameInfo != null) {
            return gameInfo.getDownUrl();
        } else {
            return getGameDowlUrlWithNavgate(gameId);
        }
    }

    public String getVersion(String gameId) {
        GameInfo gameInfo = getGameInfo(gameId);
        if (gameInfo != null) {
            return gameInfo.getVersion();
        } else {
            return getGameVersionWithNavgate(gameId);
        }
    }

    public GameInfo getGameInfo(String gameId) {
        for (GameInfo game : gameList) {
            if (game.getId() != null && game.getId().equals(gameId)) {
                return game;
            }
        }
        return null;
    }

    public String getAppId(String gameDownUrl) {

        for (GameInfo game : gameList) {
            if (game.getDownUrl() != null && game.getDownUrl().equals(gameDownUrl)) {
                return game.getId();
            }
        }
        return null;
    }


    private List<Map<String, String>> navigateList = new ArrayList<>();

    private Map<String, String> getNavigate(String gameId) {
        for (Map<String, String> map : navigateList) {
            if (map.get("id").equals(gameId)) {
                return map;
            }
        }
        return null;
    }

    public String getGameNameWithNavgate(String gameId) {
        Map<String, String> info = getNavigate(gameId);
        return info != null ? info.get("name") : null;
    }

    public String getGameDowlUrlWithNavgate(String gameId) {
        Map<String, String> info = getNavigate(gameId);
        return info != null ? info.get("downUrl") : null;
    }

    public String getGameVersionWithNavgate(String gameId) {
        Map<String, String> info = getNavigate(gameId);
        return info != null ? info.get("version") : null;
    }

    public String getNavigateType(String gameId) {
        Map<String, String> info = getNavigate(gameId);
        return info != null ? info.get("type") : null;
    }

    /**
     * Besides storing the list, passes every map through addGameInfo so each navigate entry also
     * creates or updates a GameInfo with the same id.
     */
    public void setNavigateList(List<Map<String, String>> navigateList) {
        this.navigateList = navigateList;
        for (Map<String, String> n : navigateList) {
            addGameInfo(n);
        }
    }

    /**
     * Returns the cached list when it is non-empty. Otherwise it reads the "datas" array from
     * GameUtil's JSON, converts each element to a string map with fastjson and merges it into the
     * game list. On any exception the cached list stays as it was, but entries merged before the
     * failure remain in the game list.
     */
    public List<Map<String, String>> _getNavigateList() {
        if (navigateList.size() > 0) {
            return navigateList;
        }
        try {
            List<Map<String, String>> list = new ArrayList<>();
            String js = GameUtil.getInstance().getNavigateList();
            JSONObject j = new JSONObject(js);
            JSONArray arr = j.getJSONArray("datas");
            for (int i = 0; i < arr.length(); i++) {

                Map<String, String> gameInfoMap = (Map<String, String>) JSON.parse(arr.get(i).toString());
                list.add(gameInfoMap);
                addGameInfo(gameInfoMap);
            }
            this.navigateList = list;
        } catch (Exception e) {
        }
        return navigateList;
    }

    /**
     * With fewer than count entries the whole list is returned, including the current app.
     * Otherwise the current app is skipped, up to min(2, count) entries are drawn at random from
     * those sharing its type, and the rest come at random only from other types. Example: count 4
     * with three same-type and five other entries gives two of each.
     */
    public List<Map<String, String>> getRandomNavigateList(int count) {
        _getNavigateList();
        if (navigateList.size() < count) {
            return navigateList;
        }
        List<Map<String, String>> liveList = new ArrayList<>();

        String id = GameUtil.getInstance().getAppId();
        String type = getNavigateType(GameUtil.getInstance().getAppId());

        List<Map<String, String>> sameTypeList = new ArrayList<>();
        List<Map<String, String>> otherTypeList = new ArrayList<>();
        for (Map<String, String> map : navigateList) {
            String currId = map.get("id");
            if (currId.equals(id)) continue;
            if (map.containsKey("type") && map.get("type").equals(type)) {
                sameTypeList.add(map);
            } else {
                otherTypeList.add(map);
            }
        }
        int minCount = Math.min(2, count);
        while (liveList.size() < minCount && sameTypeList.size() != 0) {
            // Each draw removes the picked map from its working list, so no entry appears twice.
            liveList.add(sameTypeList.remove((int) Math.floor(Math.random() * sameTypeList.size())));
        }
        // The result can be shorter than count: with exactly count entries, one of them the
        // current app, count minus one are returned.
        while (liveList.size() < count && otherTypeList.size() != 0) {
            liveList.add(otherTypeList.remove((int) Math.floor(Math.random() * otherTypeList.size())));
        }
        return liveList;
    }


    private boolean isHasGameInfoWithUrl(String url) {
        for (GameInfo info : gameList) {
            if (url.equals(info.getDownUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps, in their original order, only the URLs that equal some known game's download URL.
     */
    public List<String> leanQuietDownloadOkList(List<String> fullList) {
        List<String> list = new ArrayList<>();
        for (String url : fullList) {
            if (isHasGameInfoWithUrl(url)) {
                list.add(url);
            }
        }
        return list;
    }

    private JSONObject mAndroidLoginData;

    /**
     * The argument's string form is parsed as JSON, and data.is_show becomes GameUtil's
     * online-version flag. If parsing succeeds but is_show is missing, the parsed object is still
     * kept. In that case isAndroidLogin turns true while the flag is left unchanged.
     */
    public void setLoginData(Object data) {
        try {
            mAndroidLoginData = new JSONObject(data.toString());
            boolean is_show = mAndroidLoginData.getJSONObject("data").getBoolean("is_show");
            GameUtil.getInstance().setOnlineVersion(is_show);
        } catch (Exception e) {
            Log.d("DataManager", "setLoginData: ", e);
        }
    }

    public Object getAndroidLoginData() {
        return mAndroidLoginData;
    }

    public boolean isAndroidLogin() {
        return mAndroidLoginData != null;
    }


    private int DEFAULT_AD_PB_DAY = 1;//默认1天
    /**
     * Reads data.cfg.dynamic_cfg[type] as an int. Before any login data is set, every type gets 1.
     * Otherwise a missing value gives 0 for DC_PB and 1 for other types, and a missing data or
     * dynamic_cfg object throws and is caught, with the same defaults. Example: "dc_banner"
     * without cfg gives 1.
     */
    public int getServerAdConfig(String type) {
        try {
            if (mAndroidLoginData == null)
                return DEFAULT_AD_PB_DAY;
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            if (mAndroidLoginData.has("data")) {
                data = mAndroidLoginData.getJSONObject("data");
                if (data.has("cfg")) {
                    JSONObject cfg = data.getJSONObject("cfg");
                    JSONObject dynamic_cfg = cfg.getJSONObject("dynamic_cfg");
                    if (dynamic_cfg.has(type)) {
                        return dynamic_cfg.getInt(type);
                    }
                    if (type.equals(DC_PB)) {
                        return 0;
                    }
                } else {
                    if (type.equals(DC_PB)) {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DataManager", "getServerAdConfig: ", e);
            if (type.equals(DC_PB)) {
                return 0;
            }
        }
        return DEFAULT_AD_PB_DAY;
    }

}
