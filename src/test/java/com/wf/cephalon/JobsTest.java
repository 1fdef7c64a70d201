/*
 * Runs each job end to end as the Flutter side calls it. Before every test, FlutterSide starts
 * MainActivity on an emptied cloud. The test then sends channel calls and checks either the direct
 * reply or the last ntf call back. Some jobs answer only through call backs (register, login, save
 * info, password mail). Others reply directly, so tests read them with call().
 */
package com.wf.cephalon;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.wf.cephalon.BmobBean.WFUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** One test a job: each a call over SkyMethodChannel to MainActivity, as the Flutter side makes it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private FlutterSide flutter;

    /**
     * A fresh FlutterSide per test empties the tables and logs out, so rows and the current user
     * never leak between tests.
     */
    @Before
    public void start() throws Exception {
        flutter = new FlutterSide();
    }

    /**
     * Unwraps the "data" map of the reply. It returns null when the reply has no data, as it does
     * for an unknown user.
     */
    private Map<?, ?> userInfo(String username) {
        return (Map<?, ?>) ((Map<?, ?>) flutter.call("ftnGetUserInfo", Map.of("username", username))).get("data");
    }

    /**
     * The key picks the filter: "object" lists builds for one target, "user" lists one author's
     * builds.
     */
    private List<?> builds(String key, String value) {
        return (List<?>) flutter.call("ftnGetBuilder", Map.of(key, value));
    }

    /**
     * Reads the current user's invitation; null when the reply carries no data.
     */
    private Map<?, ?> invitation() {
        return (Map<?, ?>) ((Map<?, ?>) flutter.call("ftnGetInvitation", null)).get("data");
    }

    @Test
    public void regist() {
        // Registration replies only through the ntfRegistResult call back, which echoes the
        // credentials.
        flutter.call("ftnRegist", Map.of("username", "a@x.com", "password", "pw"));
        assertEquals(Map.of("result", true, "username", "a@x.com", "password", "pw"), flutter.lastCallBack("ntfRegistResult"));
    }

    @Test
    public void login() {
        // signIn registers and then logs in, so the last call back is the login result.
        flutter.signIn("a@x.com");
        Map<?, ?> login = flutter.lastCallBack("ntfLoginResult");
        assertNotNull(login.get("userID"));
        // The userID cannot be predicted, so it is copied from the reply. A fresh user has empty
        // avatar and nickname, no VIP, no violation and 0 coin.
        assertEquals(Map.of("result", true, "userID", login.get("userID"), "username", "a@x.com", "password", "pw", "avator", "",
                "nickname", "", "isVIP", false, "violation", false, "coin", 0), login);
    }

    @Test
    public void findPassword() {
        flutter.call("ftnRegist", Map.of("username", "a@x.com", "password", "pw"));
        // The user must exist. An unknown address fails, as RulesTest shows.
        flutter.call("ftnFindPassword", Map.of("username", "a@x.com"));
        assertEquals(Map.of("msg", "发送成功，请注意接收邮件"), flutter.lastCallBack("ntfShowMsg"));
    }

    @Test
    public void saveInfo() {
        flutter.signIn("a@x.com");
        // The change is confirmed by a call back, then read back through ftnGetUserInfo.
        flutter.call("ftnSaveInfo", Map.of("nickname", "Nova", "avator", "nova.png"));
        assertEquals(Map.of("msg", "修改成功"), flutter.lastCallBack("ntfShowMsg"));
        assertEquals("Nova", userInfo("a@x.com").get("nickname"));
        assertEquals("nova.png", userInfo("a@x.com").get("avator"));
    }

    @Test
    public void getNotices() {
        // The row is written straight into the table. Its platform must be android, or the job
        // returns false instead of a list.
        FlutterSide.console("Notice", Map.of("content", "Baro is here", "platform", "android"));
        Map<?, ?> notice = (Map<?, ?>) ((List<?>) flutter.call("ftnGetNotices", null)).get(0);
        assertEquals("Baro is here", notice.get("content"));
        // Both timestamps come from the save, not from the columns given.
        assertNotNull(notice.get("createdAt"));
        assertNotNull(notice.get("updatedAt"));
    }

    @Test
    public void getVIP() {
        flutter.signIn("a@x.com");
        flutter.call("ftnUpdateCoin", Map.of("coin", 50));
        // Worked number: 50 coin minus a consume of 30 leaves 20, and the reply carries that
        // remainder.
        assertEquals(Map.of("coin", 20, "result", true), flutter.call("ftnGetVIP", Map.of("consume", 30)));
        assertEquals(true, userInfo("a@x.com").get("isVIP"));
    }

    @Test
    public void uploadBuilder() {
        flutter.signIn("a@x.com");
        // Uploading replies true directly; no call back is involved.
        assertEquals(true, flutter.call("ftnUploadBuilder", Map.of("title", "Speed", "object", "Volt")));
        Map<?, ?> build = (Map<?, ?>) builds("user", "a@x.com").get(0);
        assertEquals("Speed", build.get("title"));
        assertEquals("Volt", build.get("object"));
    }

    @Test
    public void getBuilder() {
        flutter.signIn("a@x.com");
        flutter.call("ftnUploadBuilder", Map.of("title", "Old", "object", "Volt"));
        flutter.call("ftnUploadBuilder", Map.of("title", "New", "desc", "d", "object", "Volt",
                "mods", List.of("Rush", "Streamline"), "others", Map.of("forma", "2"), "arcanes", List.of()));
        // Three builds, two of them for Volt, so filtering by object must drop the third.
        flutter.call("ftnUploadBuilder", Map.of("title", "Tank", "object", "Rhino"));
        List<?> builds = builds("object", "Volt");
        assertEquals(2, builds.size());
        // The build uploaded later comes first in the list.
        Map<?, ?> latest = (Map<?, ?>) builds.get(0);
        assertEquals("New", latest.get("title"));
        assertEquals("d", latest.get("desc"));
        assertEquals("a@x.com", latest.get("user"));
        // Free-form mods, others and arcanes come back in the shape they were sent: list, map and
        // empty list.
        assertEquals(List.of("Rush", "Streamline"), latest.get("mods"));
        assertEquals(Map.of("forma", "2"), latest.get("others"));
        assertEquals(List.of(), latest.get("arcanes"));
        // The row id is exposed under the key bmobID; the reports job takes it as "id".
        assertNotNull(latest.get("bmobID"));
        assertNotNull(latest.get("updatedAt"));
    }

    @Test
    public void updateBuilderReports() {
        flutter.signIn("a@x.com");
        flutter.call("ftnUploadBuilder", Map.of("title", "Speed", "object", "Volt"));
        Object id = ((Map<?, ?>) builds("object", "Volt").get(0)).get("bmobID");
        assertEquals(true, flutter.call("ftnUpdateBuilderReports", Map.of("id", id, "reports", List.of("spam"))));
        Map<?, ?> build = (Map<?, ?>) builds("object", "Volt").get(0);
        // Reports are replaced while the title stays, so only the reports column was written.
        assertEquals(List.of("spam"), build.get("reports"));
        assertEquals("Speed", build.get("title"));
    }

    @Test
    public void deleteBuilder() {
        flutter.signIn("a@x.com");
        flutter.call("ftnUploadBuilder", Map.of("title", "Speed", "object", "Volt"));
        Object id = ((Map<?, ?>) builds("object", "Volt").get(0)).get("bmobID");
        assertEquals(true, flutter.call("ftnDeleteBuilder", Map.of("bmobID", id)));
        // After deletion the object filter yields an empty list rather than false.
        assertEquals(List.of(), builds("object", "Volt"));
    }

    @Test
    public void getUserInfo() {
        flutter.signIn("a@x.com");
        Object userID = flutter.lastCallBack("ntfLoginResult").get("userID");
        // User info leaves out password and coin, unlike the login result. An unknown user gets a
        // map holding only result false.
        assertEquals(Map.of("userID", userID, "username", "a@x.com", "avator", "", "nickname", "", "isVIP", false, "violation", false),
                userInfo("a@x.com"));
        assertEquals(Map.of("result", false), flutter.call("ftnGetUserInfo", Map.of("username", "nobody@x.com")));
    }

    @Test
    public void getSyncDatas() {
        FlutterSide.console("SyncData", Map.of("name_en", "Mods", "name_zh", "模组", "color", "#3366ff", "img", "mods.png",
                "file", Map.of("filename", "mods.json", "url", "http://localhost/mods.json")));
        Map<?, ?> data = (Map<?, ?>) ((List<?>) flutter.call("ftnGetSyncDatas", null)).get(0);
        assertEquals("Mods", data.get("name_en"));
        assertEquals("模组", data.get("name_zh"));
        assertEquals("#3366ff", data.get("color"));
        assertEquals("mods.png", data.get("img"));
        assertEquals("mods.json", data.get("fileName"));
        assertEquals("http://localhost/mods.json", data.get("fileUrl"));
        assertNotNull(data.get("bmobID"));
    }

    @Test
    public void createInvitation() {
        flutter.signIn("a@x.com");
        assertEquals(Map.of("result", true), flutter.call("ftnCreateInvitation", Map.of("code", "C0DE")));
        Map<?, ?> invitation = invitation();
        assertEquals("C0DE", invitation.get("code"));
        // A new invitation starts with an empty inviteUser and both flags false.
        assertEquals("", invitation.get("inviteUser"));
        assertEquals(false, invitation.get("used"));
        assertEquals(false, invitation.get("reward"));
    }

    @Test
    public void getInvitation() {
        flutter.signIn("a@x.com");
        flutter.call("ftnCreateInvitation", Map.of("code", "C0DE"));
        // The owner is the user signed in when the invitation was created.
        assertEquals("a@x.com", invitation().get("username"));
        assertNotNull(invitation().get("objectId"));
        assertNotNull(invitation().get("createdAt"));
        flutter.signIn("b@x.com");
        // A user without an invitation gets only result false.
        assertEquals(Map.of("result", false), flutter.call("ftnGetInvitation", null));
    }

    @Test
    public void updateInvitation() {
        flutter.signIn("a@x.com");
        flutter.call("ftnCreateInvitation", Map.of("code", "C0DE"));
        flutter.signIn("b@x.com");
        // The second user takes the first user's code by naming the code.
        assertEquals(Map.of("result", true), flutter.call("ftnUpdateInvitation", Map.of("code", "C0DE", "used", true)));
        // Logging back in as the owner lets invitation() read the owner's row again.
        flutter.call("ftnLogin", Map.of("username", "a@x.com", "password", "pw"));
        assertEquals("b@x.com", invitation().get("inviteUser"));
        assertEquals(true, invitation().get("used"));
        // A second update names the row by objectId and sets only reward, leaving used and code as
        // they were.
        assertEquals(Map.of("result", true), flutter.call("ftnUpdateInvitation", Map.of("objectId", invitation().get("objectId"), "reward", true)));
        assertEquals(true, invitation().get("reward"));
        assertEquals("C0DE", invitation().get("code"));
    }

    @Test
    public void getOptionsLaunch() {
        // Only a row of type launch for android counts; the reply is its data column.
        FlutterSide.console("Options", Map.of("type", "launch", "platform", "android", "data", Map.of("splash", "baro.png")));
        assertEquals(Map.of("splash", "baro.png"), flutter.call("ftnGetOptionsLaunch", null));
    }

    @Test
    public void updateCoin() {
        flutter.signIn("a@x.com");
        assertEquals(true, flutter.call("ftnUpdateCoin", Map.of("coin", 42)));
        flutter.call("ftnLogin", Map.of("username", "a@x.com", "password", "pw"));
        // The stored coin is read back through the next login result.
        assertEquals(42, flutter.lastCallBack("ntfLoginResult").get("coin"));
    }

    @Test
    public void closeAccount() {
        flutter.signIn("a@x.com");
        flutter.call("ftnCloseAccount", null);
        assertEquals(Map.of("msg", "申请已发送，请等待处理"), flutter.lastCallBack("ntfShowMsg"));
        // The cloud calls each listener before the call returns, so this assertion runs inside the
        // test.
        new BmobQuery<WFUser>().addWhereEqualTo("wantClose", true).findObjects(new FindListener<WFUser>() {
            @Override
            public void done(List<WFUser> list, BmobException e) {
                assertEquals("a@x.com", list.get(0).getUsername());
            }
        });
    }
}
