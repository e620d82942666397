/*
 * Exercises the library's push, share and sign-in helpers under Robolectric and judges them by
 * what they leave behind: log lines, the push token in SharedPreferences, toasts, started
 * activities and the values collected into Host.Answers. Every test begins in setUp, which resets
 * Host, initialises ShareUtil with the activity and the login key, and clears the platform-info
 * and token results so that sign-in fails unless a test sets them. logs() filters the shared
 * ShadowLog by tag in log order. openBoard() and the share tests wait with Host.runUntil, because
 * the share board opens only some time after openShareBoard returns.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.libs.um.PushHelper;
import com.calsanex.libs.um.ShareUtil;
import com.example.littleGame.model.DataManager;
import com.taobao.accs.ACCSClient;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The push, share and sign-in library (com.calsanex.libs.um) on its stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A new Application and Activity are created for each test, so PushAgent.getInstance makes a
     * new agent and no handler carries over from an earlier test.
     */
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Host is reset before anything else starts, so no test sees state left by another.
        Host.reset();
        Host.server();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The key passed here is the value that
        // oneClickLoginRepliesTheTokenQuitsThePageAndOffsetsTheLandscapeLayout reads back from
        // helper.getAuthSDKInfo().
        ShareUtil.Init(activity, "littlegame-login-key");
        // A null platform-info result and a null token result make getThirdAuth and oneClickLogin
        // answer "fail". Tests that need a success set these themselves.
        UMShareAPI.setPlatformInfoResult(null);
        UMVerifyHelper.setTokenResult(null);
    }

    /** What was logged under the tags, in order; tags ending in '*' match by prefix. */
    private static List<String> logs(String... tags) {
        // The outer loop walks the log in order, so the result keeps log order. A line that
        // matches two of the given tags is added twice.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String tag : tags) {
                // Given "Umeng*", the prefix "Umeng" matches both "UmengMessageHandler" and
                // "UmengNotificationClick". A tag without a trailing star must match exactly.
                if (tag.endsWith("*") ? item.tag.startsWith(tag.substring(0, tag.length() - 1)) : item.tag.equals(tag)) {
                    out.add(item.msg);
                }
            }
        }
        return out;
    }

    private String deviceToken() {
        // Mode 0 is MODE_PRIVATE. The result is null until a register call has succeeded once for
        // this install.
        return app.getSharedPreferences("umeng_push", 0).getString("device_token", null);
    }

    @Test
    public void appStartSetsUpPushAndMessagesReachTheHandlersAfterTheDefaultHandling() throws Exception {
        Host.launch();
        // The ACCS config is stored under the tag "default", and its app key carries the "umeng:"
        // prefix in front of the configured key.
        assertEquals("umeng:littlegame-umeng-appkey", ACCSClient.getConfig("default").getAppKey());
        assertEquals("littlegame-umeng-secret", ACCSClient.getConfig("default").getAppSecret());
        assertEquals("default", TaobaoRegister.getAccsConfigTag());
        String token = deviceToken();
        assertEquals(token, DataManager.getInstance().getPushToken());
        List<String> agent = logs("PushAgent");
        // The displayed-notification count must be set before registration takes place.
        assertTrue(agent.indexOf("display notification number 0") < agent.indexOf("registered, device token " + token));

        PushAgent push = PushAgent.getInstance(app);
        UMessage msg = new UMessage(new org.json.JSONObject("{\"title\":\"新游戏\"}"));
        String raw = msg.getRaw().toString();
        push.deliverNotification(msg);
        push.deliverCustomMessage(msg);
        for (String action : new String[]{"open_activity", "go_app", "dismiss"}) {
            push.click(msg, action);
        }
        // Every delivery and click is first handled by the default handler (the Umeng* tags) and
        // then by the library's own handler (tag PushHelper), which gives these pairs. The first
        // entry is the token callback from the launch.
        assertEquals(Arrays.asList("deviceToken --> " + token,
                "notification: " + raw, "notification receiver:" + raw,
                "custom message: " + raw, "custom receiver:" + raw,
                "open activity: " + raw, "click openActivity: " + raw,
                "launch app: " + raw, "click launchApp: " + raw,
                "dismiss notification: " + raw, "click dismissNotification: " + raw), logs("Umeng*", "PushHelper"));
        // The "go_app" click runs the default launchApp, and that starts the package's launch
        // activity, MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preInitInitialisesAtOnceOnlyOutsideTheMainProcess() {
        // Under Robolectric the process name equals the package name, so this is the main process.
        // preInit therefore only pre-initialises and registers nothing.
        PushHelper.preInit(app, "key", "secret", "channel");
        assertEquals("[preInit appKey=key channel=channel]", logs("UMConfigure").toString());
        assertTrue(logs("PushHelper").isEmpty());

        // With the ":channel" suffix, isMainProgress is false, so preInit also initialises and
        // registers.
        ShadowApplication.setProcessName(app.getPackageName() + ":channel");
        PushHelper.preInit(app, "key", "secret", "channel");
        // The log now holds two preInit lines and then the init line, so index 2 is init.
        // deviceType 1 is UMConfigure.DEVICE_TYPE_PHONE.
        assertEquals("init appKey=key channel=channel deviceType=1", logs("UMConfigure").get(2));
        assertEquals("[deviceToken --> " + deviceToken() + "]", logs("PushHelper").toString());
    }

    @Test
    public void initUMInstallsTheHandlersAndRegsterUMPushHandsOnOnlyTheToken() throws Exception {
        ShareUtil.initUM(app, "key", "channel", "secret");
        assertEquals(MobclickAgent.PageMode.AUTO, MobclickAgent.getPageCollectionMode());
        // An empty JSON message shows that initUM installed the message handler, which logs
        // "custom receiver:" followed by the raw JSON.
        PushAgent.getInstance(app).deliverCustomMessage(new UMessage(new org.json.JSONObject()));
        assertEquals("[custom receiver:{}]", logs("PushHelper").toString());

        Host.Answers<String> tokens = new Host.Answers<>();
        ShareUtil.regsterUMPush(app, tokens);
        // The first registration has already finished synchronously, so only the second call fails
        // with this code and description.
        PushAgent.failNextRegister("-1", "offline");
        ShareUtil.regsterUMPush(app, tokens);
        // A successful registration passes the token to the callback, and a failed one passes
        // null.
        assertEquals(Arrays.asList(deviceToken(), null), tokens.values);
        assertEquals("[注册失败：-------->  s:-1,s1:offline]", logs("PUSH").toString());
    }

    @Test
    public void vendorChannelsAllRegisterWithAnApplicationAndStopAtTheCastWithAnActivity() {
        String[] vendors = {"MiFixPushRegister", "HuaWeiRegister", "VivoRegister", "OppoRegister", "HeytapPushManager"};
        ShareUtil.registerDeviceChannel(app, "mi-id", "mi-key", "oppo-key", "oppo-secret");
        // With an Application context, each of the five vendor registrations logs exactly once.
        assertEquals(5, logs(vendors).size());
        ShareUtil.registerDeviceChannel(activity, "mi-id", "mi-key", "oppo-key", "oppo-secret");
        // With an Activity, registration stops after the Xiaomi channel: Xiaomi logs a second time
        // and no other vendor logs again.
        assertEquals(2, logs("MiFixPushRegister").size());
        assertEquals(6, logs(vendors).size());
    }

    /** Opens the board as a game screen does and waits for it; returns the handler's answers. */
    private Host.Answers<Boolean> openBoard() {
        ShareAction before = ShareAction.getLastOpened();
        Host.Answers<Boolean> results = new Host.Answers<>();
        ShareUtil.openShareBoard(activity, "小兔跳跳", "一起来玩", "file:///icon.png", results);
        // The board is not opened synchronously. It is matched by identity against the board
        // opened before, so opening a new one is what the wait detects.
        assertSame(before, ShareAction.getLastOpened());
        assertTrue(Host.runUntil(() -> ShareAction.getLastOpened() != before, 2000));
        return results;
    }

    @Test
    public void shareBoardSharesTheLinkAndErrorsCancelsAndDismissalsAnswerFalse() {
        Host.Answers<Boolean> results = openBoard();
        ShareAction board = ShareAction.getLastOpened();
        // The board offers three platforms. A platform that is not among them makes pick throw.
        assertEquals(3, board.getBoardPlatforms().size());
        board.pick(SHARE_MEDIA.QQ);
        UMWeb web = ShareAction.getLastShared().getMedia();
        // The shared link is a fixed URL with the package in its query. The title, description and
        // icon go into the UMWeb instead.
        assertEquals("http://www.share-host.example/?package=com.calsanex.txmmfmz", web.getUrl());
        assertEquals("小兔跳跳 一起来玩 file:///icon.png", web.getTitle() + " " + web.getDescription() + " " + web.getThumb().getSource());
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());

        Host.Answers<Boolean> failed = openBoard();
        // This result applies to the next share only and then returns to SUCCESS, so it has to be
        // set after openBoard and before pick.
        ShareAction.setNextShareResult(ShareAction.Result.ERROR);
        ShareAction.getLastOpened().pick(SHARE_MEDIA.WEIXIN);
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
        Host.Answers<Boolean> cancelled = openBoard();
        ShareAction.setNextShareResult(ShareAction.Result.CANCEL);
        ShareAction.getLastOpened().pick(SHARE_MEDIA.WEIXIN_CIRCLE);
        Host.Answers<Boolean> closed = openBoard();
        ShareAction.getLastOpened().dismiss();
        // A plain dismissal answers only after a delay, so the test waits for it before comparing.
        assertTrue(Host.runUntil(() -> !closed.values.isEmpty(), 2000));
        // Each board's list holds exactly one answer, even though pick also fires the dismiss
        // listener. Only a successful share answers true.
        assertEquals("[true] [false] [false] [false]", results.values + " " + failed.values + " " + cancelled.values + " " + closed.values);
    }

    @Test
    public void favouritesAndListedPlatformsGiveNoResultOrErrorAnswer() throws Exception {
        Host.Answers<Boolean> results = openBoard();
        // The listener is fetched by reflection so that platforms not on the board can be sent,
        // with a null SnsPlatform.
        ShareBoardlistener pick = (ShareBoardlistener) Host.field(ShareAction.class, "boardListener").get(ShareAction.getLastOpened());
        pick.onclick(null, SHARE_MEDIA.WEIXIN_FAVORITE);
        assertEquals("WEIXIN_FAVORITE 收藏成功啦", ShadowToast.getTextOfLatestToast());
        pick.onclick(null, SHARE_MEDIA.SMS);
        ShareAction.setNextShareResult(ShareAction.Result.ERROR);
        pick.onclick(null, SHARE_MEDIA.EMAIL);
        // Only the favourites pick shows a toast. SMS, and EMAIL even with an error result, show
        // none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(results.values.isEmpty());
    }

    /** Each answer's status and uid. */
    private static List<String> statuses(Host.Answers<String> replies) {
        List<String> out = new ArrayList<>();
        for (String reply : replies.values) {
            JSONObject json = JSON.parseObject(reply);
            // A reply without a uid prints as "null", for example "fail null".
            out.add(json.getString("status") + " " + json.getString("uid"));
        }
        return out;
    }

    @Test
    public void thirdAuthFailsUntilSignedInThenRepliesThePlatformsData() {
        Host.Answers<String> replies = new Host.Answers<>();
        ShareUtil.getThirdAuth(1, replies);
        UMShareAPI.setPlatformInfoResult(Collections.singletonMap("uid", "u1"));
        ShareUtil.getThirdAuth(2, replies);
        ShareUtil.getThirdAuth(3, replies);
        // Type 1 fails because no platform info is set yet. Types 2 and 3 succeed with the uid u1
        // from the map.
        assertEquals("[fail null, success u1, success u1]", statuses(replies).toString());
        // Each call reports one register event, named 微信, QQ and 微博 for types 1, 2 and 3, with its
        // success flag.
        assertEquals(Arrays.asList("register event 微信 success=false", "register event QQ success=true",
                "register event 微博 success=true"), logs("ReflectionCallUtil"));
    }

    @Test
    public void typesOutsideTheMapFailAndLogoutAnswersNoLoginHandler() {
        UMShareAPI.setPlatformInfoResult(Collections.singletonMap("uid", "u1"));
        Host.Answers<String> replies = new Host.Answers<>();
        ShareUtil.getThirdAuth(0, replies);
        ShareUtil.getThirdAuth(4, replies);
        ShareUtil.logout();
        // Types 0 and 4 fail even with platform info set. Only two replies arrive across the three
        // calls, so logout adds none to this list.
        assertEquals("[fail null, fail null]", statuses(replies).toString());
        // Only one register event is logged for types 0 and 4 together.
        assertEquals("[register event other success=false]", logs("ReflectionCallUtil").toString());
    }

    @Test
    @Config(qualifiers = "land-xhdpi")
    public void oneClickLoginRepliesTheTokenQuitsThePageAndOffsetsTheLandscapeLayout() {
        // Code "600000" with a token is taken as success.
        UMVerifyHelper.setTokenResult("{\"code\":\"600000\",\"token\":\"t1\"}");
        Host.Answers<String> replies = new Host.Answers<>();
        ShareUtil.oneClickLogin(replies);
        UMVerifyHelper helper = UMVerifyHelper.getLastInstance();
        JSONObject reply = JSON.parseObject(replies.values.get(0));
        assertEquals("success t1 " + helper.getVerifyId(app), reply.getString("status") + " " + reply.getString("token") + " " + reply.getString("verifyId"));
        assertFalse(helper.isLoginPageOpen());
        assertEquals("littlegame-login-key", helper.getAuthSDKInfo());
        UMAuthUIConfig ui = helper.getAuthUIConfig();
        // In this landscape xhdpi configuration the slogan, number field, privacy text and login
        // button are offset in steps of 43: 43, 86, 129 and 172.
        assertEquals("43 86 129 172", ui.getSloganOffsetY() + " " + ui.getNumFieldOffsetY() + " " + ui.getPrivacyOffsetY() + " " + ui.getLogBtnOffsetY());
        assertEquals("[register event 手机 success=true]", logs("ReflectionCallUtil").toString());
    }

    @Test
    public void oneClickLoginStaysOpenForAnotherCodeAndFailsOnFailure() {
        UMVerifyHelper.setTokenResult("{\"code\":\"600001\",\"token\":\"t1\"}");
        Host.Answers<String> replies = new Host.Answers<>();
        ShareUtil.oneClickLogin(replies);
        UMVerifyHelper helper = UMVerifyHelper.getLastInstance();
        // Any other code, here "600001", leaves the login page open and not loading, sets no UI
        // config and sends no reply.
        assertTrue(helper.isLoginPageOpen() && !helper.isLoginLoading());
        assertNull(helper.getAuthUIConfig());
        assertTrue(replies.values.isEmpty());

        // A null token result makes the call fail, and the 手机 event is logged with success=false.
        UMVerifyHelper.setTokenResult(null);
        ShareUtil.oneClickLogin(replies);
        assertEquals("[fail null]", statuses(replies).toString());
        assertEquals("[register event 手机 success=false]", logs("ReflectionCallUtil").toString());
    }
}
