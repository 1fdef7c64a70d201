/*
 * Checks the rules behind the jobs and their failure replies. These cover the per-device account
 * limit and taken usernames, login errors, nickname ownership and coin thresholds for VIP. They
 * also cover platform filters, build ordering and limits, invitation expiry and single use, and
 * missing rows. Each test starts on an emptied cloud through FlutterSide and reads the direct
 * reply or the last call back.
 */
package com.wf.cephalon;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private FlutterSide flutter;

    @Before
    public void start() throws Exception {
        flutter = new FlutterSide();
    }

    /**
     * Registers with password "pw" and returns the ntfRegistResult call back.
     */
    private Map<?, ?> regist(String username) {
        flutter.call("ftnRegist", Map.of("username", username, "password", "pw"));
        return flutter.lastCallBack("ntfRegistResult");
    }

    /**
     * Sets the device's ANDROID_ID, which registration counts accounts against.
     */
    private static void onDevice(String androidId) {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, androidId);
    }

    @Test
    public void twoAccountsPerDeviceAndNoTakenUsername() {
        onDevice("device-1");
        assertEquals(true, regist("a@x.com").get("result"));
        assertEquals(true, regist("b@x.com").get("result"));
        // A third registration on the same device is refused with a message, while each of the
        // first two succeeds.
        assertEquals(Map.of("result", false, "msg", "您的设备注册数过多"), regist("c@x.com"));
        onDevice("device-2");
        // A new ANDROID_ID resets the count.
        assertEquals(true, regist("c@x.com").get("result"));
        // A taken username fails with a different message, even on a device with room.
        assertEquals(Map.of("result", false, "msg", "注册失败"), regist("a@x.com"));
    }

    @Test
    public void loginFailsForUnknownUserAndWrongPassword() {
        flutter.call("ftnLogin", Map.of("username", "a@x.com", "password", "pw"));
        // An unknown user and a wrong password give two distinct messages; a toast is shown as
        // well.
        assertEquals(Map.of("result", false, "msg", "用户不存在"), flutter.lastCallBack("ntfLoginResult"));
        regist("a@x.com");
        flutter.call("ftnLogin", Map.of("username", "a@x.com", "password", "wrong"));
        assertEquals(Map.of("result", false, "msg", "登录失败，请检查密码"), flutter.lastCallBack("ntfLoginResult"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameTakenByAnotherUserButKeptByItsOwner() {
        flutter.signIn("a@x.com");
        flutter.call("ftnSaveInfo", Map.of("nickname", "Nova", "avator", "1.png"));
        // The owner saving the same nickname again still succeeds.
        flutter.call("ftnSaveInfo", Map.of("nickname", "Nova", "avator", "2.png"));
        assertEquals(Map.of("msg", "修改成功"), flutter.lastCallBack("ntfShowMsg"));
        flutter.signIn("b@x.com");
        flutter.call("ftnSaveInfo", Map.of("nickname", "Nova", "avator", "3.png"));
        // Another user asking for a taken nickname gets an alert rather than a message.
        assertEquals("修改信息失败", flutter.lastCallBack("ntfShowAlert").get("title"));
    }

    @Test
    public void vipNeedsEnoughCoinAndOnlyOnce() {
        flutter.signIn("a@x.com");
        flutter.call("ftnUpdateCoin", Map.of("coin", 29));
        // Worked number: 29 coin is below a consume of 30, so it is refused and the coin stays 29.
        assertEquals(Map.of("coin", 29, "result", false), flutter.call("ftnGetVIP", Map.of("consume", 30)));
        assertEquals(Map.of("msg", "积分不足，修改失败"), flutter.lastCallBack("ntfShowMsg"));
        flutter.call("ftnUpdateCoin", Map.of("coin", 30));
        // Exactly 30 is enough and leaves 0.
        assertEquals(Map.of("coin", 0, "result", true), flutter.call("ftnGetVIP", Map.of("consume", 30)));
        // Once VIP, even a consume of 0 is refused as a repeat.
        assertEquals(Map.of("coin", 0, "result", false), flutter.call("ftnGetVIP", Map.of("consume", 0)));
        assertEquals(Map.of("msg", "请勿重复开启"), flutter.lastCallBack("ntfShowMsg"));
    }

    @Test
    public void noticesAndLaunchOptionsOnlyForAndroid() {
        FlutterSide.console("Notice", Map.of("content", "iOS", "platform", "ios"));
        FlutterSide.console("Options", Map.of("type", "launch", "platform", "ios", "data", "iOS"));
        FlutterSide.console("Options", Map.of("type", "other", "platform", "android", "data", "other"));
        // When no row matches the android platform or the launch type, both jobs reply false, not
        // an empty list.
        assertEquals(false, flutter.call("ftnGetNotices", null));
        assertEquals(false, flutter.call("ftnGetOptionsLaunch", null));
    }

    @Test
    public void buildsByObjectOrUserLatestUpdateFirstWithinLimit() {
        flutter.signIn("a@x.com");
        // 31 builds, titled b0 to b30, all for one object.
        for (int i = 0; i < 31; i++) {
            flutter.call("ftnUploadBuilder", Map.of("title", "b" + i, "object", "Volt"));
        }
        List<?> byObject = (List<?>) flutter.call("ftnGetBuilder", Map.of("object", "Volt"));
        // By object the list is capped at 20, newest first, so it holds b30 down to b11.
        assertEquals(20, byObject.size());
        assertEquals("b30", ((Map<?, ?>) byObject.get(0)).get("title"));
        // By user the cap is 30, so one of the 31 builds is left out.
        assertEquals(30, ((List<?>) flutter.call("ftnGetBuilder", Map.of("user", "a@x.com"))).size());
        Object oldest = ((Map<?, ?>) byObject.get(19)).get("bmobID");
        // Updating reports on the 20th entry (b11) refreshes its update time.
        flutter.call("ftnUpdateBuilderReports", Map.of("id", oldest, "reports", List.of()));
        // The refreshed build now comes first, so the order follows the last update, not the
        // upload.
        assertEquals(oldest, ((Map<?, ?>) ((List<?>) flutter.call("ftnGetBuilder", Map.of("object", "Volt"))).get(0)).get("bmobID"));
    }

    @Test
    public void invitationExpiresAfterSevenDaysAndIsTakenOnce() {
        // Eight days is 691,200,000 ms. The long literal keeps the product in long arithmetic.
        String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        // The console keeps the given createdAt, so this row looks eight days old.
        FlutterSide.console("Invitation", Map.of("username", "old@x.com", "inviteUser", "", "code", "OLD", "reward", false,
                "used", false, "createdAt", eightDaysAgo));
        flutter.signIn("a@x.com");
        flutter.call("ftnCreateInvitation", Map.of("code", "NEW"));
        flutter.signIn("b@x.com");
        // The old code is refused with a message, while a fresh code is accepted.
        assertEquals(Map.of("result", false, "msg", "该邀请码已过期"), flutter.call("ftnUpdateInvitation", Map.of("code", "OLD", "used", true)));
        assertEquals(Map.of("result", true), flutter.call("ftnUpdateInvitation", Map.of("code", "NEW", "used", true)));
        flutter.signIn("c@x.com");
        // Once used, the code is refused to a third user with result false and no message.
        assertEquals(Map.of("result", false), flutter.call("ftnUpdateInvitation", Map.of("code", "NEW", "used", true)));
    }

    @Test
    public void missingBuildIsNeitherDeletedNorUpdated() {
        // An unknown id makes both delete and update reply false.
        assertEquals(false, flutter.call("ftnDeleteBuilder", Map.of("bmobID", "missing")));
        assertEquals(false, flutter.call("ftnUpdateBuilderReports", Map.of("id", "missing", "reports", List.of())));
    }

    @Test
    public void resetMailFailsForUnknownEmail() {
        // A reset mail to an unknown address fails with a message call back.
        flutter.call("ftnFindPassword", Map.of("username", "nobody@x.com"));
        assertEquals(Map.of("msg", "发送失败，请检查邮件格式"), flutter.lastCallBack("ntfShowMsg"));
    }
}
