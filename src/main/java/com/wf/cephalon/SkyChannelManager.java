/*
 * Bridges a Flutter UI to a Bmob backend over the method channel named SkyMethodChannel.
 * initChannel must run first: it stores the Activity and registers this singleton as the channel's
 * handler, after which onMethodCall sends each Dart method name to a matching ftn method. Backend
 * calls are asynchronous, and results reach Dart in one of two ways. Notices, options, builders,
 * user info, sync data, invitations, coin and VIP answer through the MethodChannel.Result passed
 * in. Registration, login, password reset, profile saving and account closing instead invoke an
 * ntf method back on the same channel through callFlutterWithMethod. The state shared by all
 * methods is the stored Activity, used for the device id and toasts, and the channel, used for
 * outbound calls.
 */
package com.wf.cephalon;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.wf.cephalon.BmobBean.Invitation;
import com.wf.cephalon.BmobBean.Notice;
import com.wf.cephalon.BmobBean.Options;
import com.wf.cephalon.BmobBean.RegistAccess;
import com.wf.cephalon.BmobBean.SyncData;
import com.wf.cephalon.BmobBean.WFUser;
import com.wf.cephalon.BmobBean.WarframeBuilder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance serves the app: it handles calls arriving from Dart and also sends ntf events,
 * so the handler set in initChannel and the channel used for outbound calls belong to the same
 * object.
 */
public class SkyChannelManager
        implements MethodChannel.MethodCallHandler {

    /**
     * This name must equal the one the Dart side opens, or Dart calls never reach this handler.
     */
    private static final String CHANNEL = "SkyMethodChannel";
    /**
     * Null until initChannel runs; callFlutterWithMethod dereferences it, so no ntf event can be
     * sent before that.
     */
    private MethodChannel flutterChannel;

    /* ---------- 单例 ---------- */
    private static SkyChannelManager mSingleton;
    /**
     * Private so that instances come only from getInstance.
     */
    private SkyChannelManager() {}
    /**
     * Creates the instance lazily. The outer check skips locking once the instance exists, and the
     * inner check, made under the class lock, stops two threads that both saw null from creating
     * two instances.
     */
    public static SkyChannelManager getInstance() {
        if (mSingleton == null) {
            synchronized (SkyChannelManager.class) {
                if (mSingleton == null) {
                    mSingleton = new SkyChannelManager();
                }
            }
        }
        return mSingleton;
    }

    /* ---------- 初始化 ---------- */
    public void initChannel(FlutterEngine flutterEngine,
                            Activity activity) {

        // 保存 Activity（后面取设备号、弹 Toast 要用到 context）
        this.mActivity = activity;

        // 建立 Dart ↔ Java 消息通道
        flutterChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL);

        // 把当前管理器当成回调，接收 Dart 的调用
        flutterChannel.setMethodCallHandler(this);
    }




    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // A method name with no matching case falls through without touching result. The
        // ftnRegist, ftnLogin, ftnFindPassword, ftnSaveInfo and ftnCloseAccount branches also
        // leave result unanswered, because their outcome returns to Dart as a separate ntf call.
        switch (call.method) {

            case "ftnRegist":
                // call.arguments() is cast unchecked to the declared map type, so Dart must send a
                // map whose username and password values are strings.
                Map<String, String> ftnRegistArg = call.arguments();
                String ftnRegistUsername = ftnRegistArg.get("username");
                String ftnRegistPassword = ftnRegistArg.get("password");
                ftnRegisterWithUsernameAndPwd(ftnRegistUsername, ftnRegistPassword);

                break;
            case "ftnLogin":
                Map<String, String> ftnLoginArg = call.arguments();
                String ftnLoginUsername = ftnLoginArg.get("username");
                String ftnLoginPassword = ftnLoginArg.get("password");
                ftnLoginWithUsernameAndPwd(ftnLoginUsername, ftnLoginPassword);

                break;
            case "ftnFindPassword":
                Map<String, String> ftnFindPasswordArg = call.arguments();
                String ftnFindPasswordUsername = ftnFindPasswordArg.get("username");
                ftnFindPasswordWithUsername(ftnFindPasswordUsername);

                break;

            case "ftnSaveInfo":
                Map<String, String> ftnSaveInfoArg = call.arguments();
                String ftnSaveInfoNickname = ftnSaveInfoArg.get("nickname");
                String ftnSaveInfoAvator = ftnSaveInfoArg.get("avator");
                ftnSaveInfoWithNicknameAndAvator(ftnSaveInfoNickname, ftnSaveInfoAvator);

                break;
            case "ftnGetNotices":

                ftnGetNotices(result);

                break;

            case "ftnGetVIP":

                // The whole argument map is passed on, and ftnGetVIP reads only its consume entry.
                Map<String, Object> ftnGetVIPArg = call.arguments();
                ftnGetVIP(ftnGetVIPArg, result);

                break;

            case "ftnUploadBuilder":
                Map<String, Object> ftnUploadBuilderArg = call.arguments();
                ftnUploadBuilder(ftnUploadBuilderArg, result);

                break;
            case "ftnGetBuilder":
                Map<String, Object> ftnGetBuilderArg = call.arguments();
                ftnGetBuilder(ftnGetBuilderArg, result);

                break;
            case "ftnUpdateBuilderReports":
                Map<String, Object> ftnUpdateBuilderReportsArg = call.arguments();
                ftnUpdateBuilderReports(ftnUpdateBuilderReportsArg, result);

                break;
            case "ftnDeleteBuilder":
                Map<String, Object> ftnDeleteBuilderArg =  call.arguments();
                ftnDeleteBuilder(ftnDeleteBuilderArg, result);

                break;

            case "ftnGetUserInfo":
                Map<String, Object> ftnGetUserInfoArg = call.arguments();
                ftnGetUserInfo(ftnGetUserInfoArg,result);
                break;

            case "ftnGetSyncDatas":
                Map<String, Object> ftnGetSyncDatasArg = call.arguments();
                ftnGetSyncDatas(ftnGetSyncDatasArg, result);
                break;

            case "ftnCreateInvitation":
                Map<String, Object> ftnCreateInvitationArg = call.arguments();
                ftnCreateInvitation(ftnCreateInvitationArg, result);
                break;
            case "ftnGetInvitation":
                Map<String, Object> ftnGetInvitationArg = call.arguments();
                ftnGetInvitation(ftnGetInvitationArg, result);
                break;
            case "ftnUpdateInvitation":
                Map<String, Object> ftnUpdateInvitationArg = call.arguments();
                ftnUpdateInvitation(ftnUpdateInvitationArg, result);
                break;

            case "ftnGetOptionsLaunch":

                // Takes no arguments; the type and platform filters are fixed inside
                // ftnGetOptionsLaunch.
                ftnGetOptionsLaunch(result);
                break;
            case "ftnUpdateCoin":
                Map<String, Object> ftnUpdateCoinArg = call.arguments();
                ftnUpdateCoin(ftnUpdateCoinArg, result);

                break;
            case "ftnCloseAccount":
                // Called without result. Feedback comes through ntfShowMsg, and only when the
                // update succeeds.
                ftnCloseAccount();
                break;
        }
    }








    /**
     * Callback that receives the device's RegistAccess record, or null when none is found or the
     * lookup fails, so that registration can continue after the asynchronous query returns.
     */
    public interface RegisterAccessInterface {
        void getRegisterAccess(RegistAccess object);
    }



    /**
     * Set in initChannel. androidId and the login-failure toast both read it, so both need
     * initChannel to have run.
     */
    private Activity mActivity;

    /**
     * Device identifier read from system settings. It is the key of RegistAccess records, both
     * when they are queried and when a new one is created.
     */
    private String androidId() {

        return Settings.System.getString(mActivity.getContentResolver(), Settings.System.ANDROID_ID);
    }
    /**
     * Registration runs in two asynchronous steps. First the device's RegistAccess record is
     * looked up, and sign-up goes ahead only if that record lists fewer than two accounts.
     * Example: a record listing two usernames yields ntfRegistResult with result false, while a
     * record with one username, or no record at all, goes on to registerWithUsernameAndPassword.
     */
    public void ftnRegisterWithUsernameAndPwd(String username, String password) {

        // 注册前查询设备号关联的账号数量，达到2个则提示并终止注册
        registerWithComplete(new RegisterAccessInterface() {
            @Override
            public void getRegisterAccess(RegistAccess registAccess) {
                if (registAccess != null) {
                    // Two accounts per device is the limit, so a third attempt is refused before
                    // any sign-up request is made.
                    if (registAccess.getAccounts().size() >= 2) {
                        Map<String, Object> arg = new HashMap<>();
                        arg.put("result", false);
                        arg.put("msg", "您的设备注册数过多");
                        callFlutterWithMethod("ntfRegistResult", arg);
                    } else {
                        registerWithUsernameAndPassword(username, password, registAccess);
                    }
                } else {
                    // A missing record and a failed lookup are treated the same way: sign up, and
                    // later create a new record for this device.
                    registerWithUsernameAndPassword(username, password, null);
                }
            }
        });

    }

    private void registerWithUsernameAndPassword(String username, String password,
                                                 RegistAccess object) {
        WFUser user = new WFUser();
        user.setUsername(username);
        user.setPassword(password);
        // The username also serves as the email, which ftnFindPasswordWithUsername depends on when
        // it sends the reset mail to the username.
        user.setEmail(username);
        user.signUp(new SaveListener<WFUser>() {
            @Override
            public void done(WFUser wfUser, BmobException e) {
                if (e == null) {
                    // The device count is recorded only after a successful sign-up. Its own save
                    // result is discarded, so ntfRegistResult reports success whatever happens to
                    // this record.
                    addRegistCountWithRegistObjectAndUsername(object, username);
                    // 注册成功
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("result", true);
                    arg.put("username", username);
                    arg.put("password", password);
                    callFlutterWithMethod("ntfRegistResult", arg);


                } else {
                    // 注册失败
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("result", false);
                    arg.put("msg", "注册失败");
                    callFlutterWithMethod("ntfRegistResult", arg);
                }

            }
        });
    }

    /**
     * Queries RegistAccess rows whose device equals this device's id and hands the first row to
     * the callback. An error and an empty list both pass null.
     */
    private void registerWithComplete(RegisterAccessInterface registerAccessInterface) {
        BmobQuery<RegistAccess> query = new BmobQuery<>();
        query.addWhereEqualTo("device", androidId());
        query.findObjects(new FindListener<RegistAccess>() {
            @Override
            public void done(List<RegistAccess> list, BmobException e) {
                // e is tested first, so list is read only when the query succeeded.
                if (e == null && list.size() > 0) {
                    registerAccessInterface.getRegisterAccess(list.get(0));
                } else {
                    registerAccessInterface.getRegisterAccess(null);
                }
            }
        });
    }

    /**
     * With no existing record, creates a RegistAccess record that holds just this username for
     * this device. Otherwise it appends the username to the fetched record's account list and
     * updates that record in place. Neither the save result nor the update result is examined.
     */
    private void addRegistCountWithRegistObjectAndUsername(RegistAccess object, String username) {
        if (object == null) {
            RegistAccess registAccess = new RegistAccess();
            List<String> accounts = new ArrayList<>();
            accounts.add(username);
            registAccess.setAccounts(accounts);
            registAccess.setDevice(androidId());
            registAccess.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {

                }
            });
        } else {
            List<String> accounts = object.getAccounts();
            // add does not check for an existing entry, so a username already in the list is
            // appended again and counts a second time toward the two-account limit.
            accounts.add(username);
            object.setAccounts(accounts);
            object.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {

                }
            });
        }
    }

    /*登录*/
    public void ftnLoginWithUsernameAndPwd(String username, String pwd) {
        // Login first checks that a user with this username exists, so a missing account produces
        // a different message from a wrong password.
        BmobQuery<WFUser> query = new BmobQuery<>();
        query.addWhereEqualTo("username", username);
        query.findObjects(new FindListener<WFUser>() {
            @Override
            public void done(List<WFUser> list, BmobException e) {
                if (e == null) {
                    if (list.isEmpty()) {
                        Map<String, Object> arg = new HashMap<>();
                        arg.put("result", false);
                        arg.put("msg", "用户不存在");
                        callFlutterWithMethod("ntfLoginResult", arg);

                    } else {
                        // Reached only when the lookup succeeded and returned at least one user.
                        loginWithUsernameAndPwd(username, pwd);
                    }

                } else {
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("result", false);
                    arg.put("msg", "登录失败，请重新尝试");
                    callFlutterWithMethod("ntfLoginResult", arg);
                    Log.i("TAG", "done: ---===" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Performs the actual credential check. On success, the profile fields Dart uses (id, avatar,
     * nickname, VIP and violation flags, coin) are packed with the credentials into one
     * ntfLoginResult call.
     */
    public void loginWithUsernameAndPwd(String username, String pwd) {
        WFUser user = new WFUser();
        user.setUsername(username);
        user.setPassword(pwd);
        user.login(new SaveListener<WFUser>() {
            @Override
            public void done(WFUser wfUser, BmobException e) {
                if (e == null) {

                    // 登录成功
                    String userID = wfUser.getObjectId();
                    String avatar = wfUser.getAvator();
                    String nickname = wfUser.getNickname();
                    boolean isVip = wfUser.isVIP();
                    boolean violation = wfUser.violation();
                    Integer coin = wfUser.getCoin();
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("result", true);
                    arg.put("userID", userID);
                    arg.put("username", username);
                    arg.put("password", pwd);
                    arg.put("avator", avatar);
                    arg.put("nickname", nickname);
                    arg.put("isVIP", isVip);
                    arg.put("violation", violation);
                    arg.put("coin", coin);
                    callFlutterWithMethod("ntfLoginResult", arg);

                } else {
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("result", false);
                    arg.put("msg", "登录失败，请检查密码");
                    callFlutterWithMethod("ntfLoginResult", arg);
                    // Besides notifying Dart, this shows the backend error text in a long toast,
                    // using the stored Activity as context.
                    Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /*找回密码*/
    public void ftnFindPasswordWithUsername(String userName) {
        // The username is passed as the email address, matching registration, where the email is
        // set to the username. Both outcomes are reported through ntfShowMsg, not through a
        // result.
        BmobUser.resetPasswordByEmail(userName, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("msg", "发送成功，请注意接收邮件");
                    callFlutterWithMethod("ntfShowMsg", arg);



                } else {
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("msg", "发送失败，请检查邮件格式");
                    callFlutterWithMethod("ntfShowMsg", arg);
                }
            }
        });

    }
    /*保存个人信息*/

    public void ftnSaveInfoWithNicknameAndAvator(String nickname, String avator) {
        // Nickname uniqueness check: the query returns every user who already holds the requested
        // nickname.
        BmobQuery<WFUser> query = new BmobQuery<>();
        query.addWhereEqualTo("nickname", nickname);
        query.findObjects(new FindListener<WFUser>() {
            @Override
            public void done(List<WFUser> list, BmobException e) {
                if (e == null) {
                    if (list == null || list.isEmpty()) {
                        saveInfoWithNicknameAndAvator(nickname, avator);
                    } else {
                        // Saving is allowed when the only match is the current user, meaning the
                        // nickname is unchanged. Example: if user A holds nickname X and submits X
                        // with a new avatar, the list holds only A and the save proceeds. If user
                        // B holds X, or several users do, the alert is shown instead.
                        boolean isSelf = list.size() == 1 && list.get(0).getUsername().equals(WFUser.getCurrentUser().getUsername());
                        if (isSelf) {
                            saveInfoWithNicknameAndAvator(nickname, avator);
                        } else {


                            Map<String, Object> arg = new HashMap<>();
                            arg.put("title", "修改信息失败");
                            arg.put("message", "远程服务器修改失败：与他人昵称重复");
                            callFlutterWithMethod("ntfShowAlert", arg);


                        }
                    }

                } else {
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("msg", "修改失败");
                    callFlutterWithMethod("ntfShowMsg", arg);

                }
            }
        });
    }

    private void saveInfoWithNicknameAndAvator(String nickname, String avator) {
        // Edits and updates the SDK's current user object, so this requires a logged-in user.
        WFUser user = BmobUser.getCurrentUser(WFUser.class);
        user.setNickname(nickname);
        user.setAvator(avator);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {

                    Map<String, Object> arg = new HashMap<>();
                    arg.put("msg", "修改成功");
                    callFlutterWithMethod("ntfShowMsg", arg);

                } else {
                    Map<String, Object> arg = new HashMap<>();
                    arg.put("msg", "修改失败");
                    callFlutterWithMethod("ntfShowMsg", arg);
                }
            }
        });
    }

    public void ftnGetNotices(MethodChannel.Result callBackToFlutter) {
        BmobQuery<Notice> query = new BmobQuery<>();
        // Only notices whose platform is android are returned.
        query.addWhereEqualTo("platform", "android");
        query.findObjects(new FindListener<Notice>() {
            @Override
            public void done(List<Notice> list, BmobException e) {
                // A successful query with entries answers a list of maps. An error or an empty
                // result answers false instead of an empty list, so Dart must handle two result
                // types.
                if (e == null && list.size() > 0) {
                    List arrayList = new ArrayList();
                    for (Notice notice : list) {
                        Map map = new HashMap();
                        map.put("content", notice.getContent());
                        // Timestamps are passed as the strings the SDK supplies.
                        // ftnUpdateInvitation parses the same kind of value with a yyyy-MM-dd
                        // HH:mm:ss pattern.
                        map.put("updatedAt", notice.getUpdatedAt());
                        map.put("createdAt", notice.getCreatedAt());
                        arrayList.add(map);
                    }
                    callBackToFlutter.success(arrayList);

                } else {
                    callBackToFlutter.success(false);
                }
            }
        });
    }

    public void ftnGetOptionsLaunch( MethodChannel.Result callBackToFlutter) {
        BmobQuery<Options> query = new BmobQuery<>();
        // Both conditions must match: only android launch options are considered.
        query.addWhereEqualTo("type", "launch");
        query.addWhereEqualTo("platform", "android");
        query.findObjects(new FindListener<Options>() {
            @Override
            public void done(List<Options> list, BmobException e) {
                if (e == null && list.size() > 0) {

                    // Only the data of the first matching row is sent back; any further matches
                    // are ignored.
                    callBackToFlutter.success(list.get(0).getData());

                } else {
                    callBackToFlutter.success(false);
                }
            }
        });
    }
    public void ftnUpdateCoin(Map<String,Object> dic, MethodChannel.Result back) {
        // The value sent replaces the stored coin total rather than being added to it. The cast
        // requires Dart to send an int.
        Integer coin = (Integer) dic.get("coin");
        WFUser user = WFUser.getCurrentUser(WFUser.class);
        user.setCoin(coin);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e==null) {
                    back.success(true);

                }else {

                    back.success(false);
                }
            }
        });
    }
    /**
     * Buys VIP with coins. A user who is already VIP is refused; otherwise the price in consume is
     * deducted if the balance covers it. Each path answers a map holding the resulting coin value
     * and a result flag. Example: with coin 100 and consume 30, coin is set to 70 and VIP to true,
     * and after the update Dart receives coin 70 with result true.
     */
    public void ftnGetVIP(Map<String, Object> dic, MethodChannel.Result back) {

        WFUser user = WFUser.getCurrentUser(WFUser.class);
        if (user.isVIP()) {

            Map<String, Object> arg = new HashMap<>();
            arg.put("msg", "请勿重复开启");
            callFlutterWithMethod("ntfShowMsg", arg);
            Map<String, Object> m = new HashMap<>();
            m.put("coin", user.getCoin());
            m.put("result", false);
            back.success(m);
            return;
        }

        Integer consume = (Integer) dic.get("consume");
        Integer coin = user.getCoin();
        // Both Integers are unboxed here, so a missing coin or consume value throws before any
        // update.
        if (coin >= consume) {
            Integer finalCoin = coin - consume;
            user.setCoin(finalCoin);
            user.setVIP(true);
            user.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {

                    Map<String, Object> m = new HashMap<>();
                    // finalCoin is reported even when the update fails, and result false marks
                    // that case.
                    m.put("coin", finalCoin);
                    m.put("result", e == null);
                    back.success(m);

                }
            });

        } else {
            Map<String, Object> arg = new HashMap<>();
            arg.put("msg", "积分不足，修改失败");
            callFlutterWithMethod("ntfShowMsg", arg);
            Map<String, Object> m = new HashMap<>();
            m.put("coin", coin);
            m.put("result", false);
            back.success(m);
        }

    }

    /**
     * Saves a new WarframeBuilder row whose columns are every key of params plus user. Because the
     * loop runs after user is set, a user key inside params overwrites the login name.
     */
    public void ftnUploadBuilder(Map<String,Object> params, MethodChannel.Result result) {
        BmobUser user = BmobUser.getCurrentUser();
        BmobObject builder = new BmobObject();
        builder.setTableName("WarframeBuilder");
        builder.setValue("user", user.getUsername());
        for (String key : params.keySet()) {
            builder.setValue(key, params.get(key));

        }
        builder.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e==null) {
                   result.success(true);
                }else {
                    result.success(false);
                }
            }
        });


    }

    /**
     * Filters by object, keeping the newest 20, or, when object is absent, by user, keeping the
     * newest 30. When neither is given, no condition or limit is set here.
     */
    public void ftnGetBuilder(Map<String,Object> params, MethodChannel.Result result) {

        String object = (String) params.get("object");
        String username = (String) params.get("user");
        BmobQuery query = new BmobQuery<WarframeBuilder>();

        if (object != null) {
            query.addWhereEqualTo("object", object);
            query.setLimit(20);
        }else if (username != null) {
            query.addWhereEqualTo("user", username);
            query.setLimit(30);
        }

        // The minus prefix sorts by updatedAt in descending order, newest first.
        query.order("-updatedAt");
        query.findObjects(new FindListener<WarframeBuilder>() {
            @Override
            public void done(List<WarframeBuilder> list, BmobException e) {
                // An error or an empty result answers an empty list here, whereas ftnGetNotices
                // answers false in the same case.
                List arrayList = new ArrayList();
                if (e==null && list.size() > 0) {

                    for (WarframeBuilder builder : list) {
                        Map map = new HashMap();
                        map.put("bmobID", builder.getObjectId());
                        map.put("title",builder.getTitle() );
                        map.put("desc",builder.getDesc());
                        map.put("user", builder.getUser());
                        map.put("object", builder.getObject());
                        map.put("mods", builder.getMods());
                        map.put("others", builder.getOthers());
                        map.put("arcanes", builder.getArcanes());
                        map.put("updatedAt", builder.getUpdatedAt());
                        map.put("reports", builder.getReports());
                        arrayList.add(map);
                    }

                }
                result.success(arrayList);
            }
        });


    }
    public void ftnDeleteBuilder(Map<String,Object> params, MethodChannel.Result result) {
        // Deletes by object id alone; the blank WarframeBuilder serves only to name the table.
        String bmobID= (String) params.get("bmobID");
        WarframeBuilder builder = new WarframeBuilder();
        builder.delete(bmobID, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                result.success(e == null);
            }
        });
    }
    public void ftnUpdateBuilderReports(Map<String,Object> params, MethodChannel.Result result) {
        String id = (String) params.get("id");
        List reports = (List) params.get("reports");
        // Only reports is set on this fresh object before it is updated against the given id.
        WarframeBuilder builder = new WarframeBuilder();
        builder.setReports(reports);
        builder.update(id, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                result.success(e == null);
            }
        });
    }

    public void ftnGetUserInfo(Map<String, Object> params, MethodChannel.Result result) {

        String username = (String) params.get("username");
        BmobQuery<WFUser> query = new BmobQuery<WFUser>();
        query.addWhereEqualTo("username", username);
        query.findObjects(new FindListener<WFUser>() {
            @Override
            public void done(List<WFUser> list, BmobException e) {
                // Succeeds only when there is no error and at least one user matched; the first
                // match is used.
                if (e==null && !(list ==null | list.isEmpty())) {
                    WFUser wfUser = list.get(0);
                    String username = wfUser.getUsername();
                    String userID = wfUser.getObjectId();
                    String avatar = wfUser.getAvator();
                    String nickname = wfUser.getNickname();
                    boolean isVip = wfUser.isVIP();
                    boolean violation = wfUser.violation();
                    // Unlike the login reply, this data map carries no coin value.
                    Map reply = new HashMap();
                    reply.put("result", true);
                    Map map = new HashMap();
                    map.put("userID", userID);
                    map.put("username", username);
                    map.put("avator", avatar);
                    map.put("nickname", nickname);
                    map.put("isVIP", isVip);
                    map.put("violation", violation);
                    reply.put("data", map);

                    result.success(reply);


                }else {
                    Map reply = new HashMap();
                    reply.put("result", false);
                    result.success(reply);
                }
            }
        });

    }


    public void ftnGetSyncDatas(Map<String, Object> params, MethodChannel.Result result) {

        // No condition is added, so the query covers the SyncData table without filtering.
        BmobQuery<SyncData> bmobQuery = new BmobQuery<SyncData>("SyncData");

        bmobQuery.findObjects(new FindListener<SyncData>() {

            @Override
            public void done(List<SyncData> syncDatas, BmobException e) {
                List back = new ArrayList();
                if (e == null && syncDatas.size() > 0) {
                    for (SyncData syncData : syncDatas) {
                        BmobFile file = syncData.getFile();
                        String fileName = "";
                        String fileUrl = "";
                        // A row without a file reports empty fileName and fileUrl instead of null.
                        if (file != null) {
                            fileName = file.getFilename();
                            fileUrl = file.getFileUrl();
                        }
                        Map  map = new HashMap();
                        map.put("bmobID", syncData.getObjectId());
                        map.put("name_en", syncData.getName_en());
                        map.put("name_zh", syncData.getName_zh());
                        map.put("color", syncData.getColor());
                        map.put("img", syncData.getImg());
                        map.put("fileName", fileName);
                        map.put("fileUrl", fileUrl);
                        map.put("updatedAt", syncData.getUpdatedAt());
                        back.add(map);
                    }

                }
                result.success(back);



            }
        });
    }

    public void ftnGetInvitation(Map<String, Object> param, MethodChannel.Result result) {
        // Requires a logged-in user. A null or empty username answers result false without
        // querying.
        String username = BmobUser.getCurrentUser().getUsername();
        if (username == null || username.length() == 0) {
            Map map = new HashMap();
            map.put("result", false);
            result.success(map);
            return;
        }
        BmobQuery<Invitation> bmobQuery = new BmobQuery<Invitation>();
        bmobQuery.addWhereEqualTo("username", username);
        bmobQuery.findObjects(new FindListener<Invitation>() {
            @Override
            public void done(List<Invitation> invitations, BmobException e) {
                // Only the first invitation in the returned list is reported, even if this user
                // owns several.
                if (e==null && invitations.size() > 0) {
                    Invitation invitation = invitations.get(0);
                    Map map = new HashMap();
                    map.put("objectId", invitation.getObjectId());
                    map.put("username", username);
                    map.put("inviteUser", invitation.getInviteUser());
                    map.put("code", invitation.getCode());
                    map.put("reward", invitation.isReward());
                    map.put("used", invitation.isUsed());
                    map.put("createdAt", invitation.getCreatedAt());

                    Map reply = new HashMap();
                    reply.put("result", true);
                    reply.put("data", map);
                    result.success(reply);
                }else {
                    Map map = new HashMap();
                    map.put("result", false);
                    result.success(map);
                }
            }
        });
    }
    /**
     * Creates an invitation owned by the current user that is unused and unrewarded. Its empty
     * inviteUser is exactly what the redeem query in ftnUpdateInvitation looks for.
     */
    public void ftnCreateInvitation(Map<String, Object> params, MethodChannel.Result result) {
        String username = BmobUser.getCurrentUser().getUsername();
        String code = (String) params.get("code");

        Invitation invitation = new Invitation();
        invitation.setUsername(username);
        invitation.setInviteUser("");
        invitation.setCode(code);
        invitation.setReward(false);
        invitation.setUsed(false);

        invitation.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                Map map = new HashMap();
                map.put("result", e == null);
                result.success(map);
            }
        });
    }
    public void ftnUpdateInvitation(Map<String, Object> params, MethodChannel.Result result) {
        String code = (String) params.get("code");
        String objectId = (String) params.get("objectId");
        // Works in two modes. With an objectId, it updates only the reward flag of that
        // invitation. Without one, it redeems an available invitation code for the current user.
        if (objectId != null && objectId.length() > 0) {

            // The cast unboxes the value, so reward must be present as a bool in this mode;
            // likewise used in the other mode.
            boolean reward = (boolean) params.get("reward");

            Invitation invitation = new Invitation();
            invitation.setReward(reward);
            invitation.update(objectId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    Map map = new HashMap();
                    map.put("result", e == null);
                    result.success(map);
                }
            });




        }else {


            boolean used = (boolean)params.get("used");


            BmobQuery<Invitation> bmobQuery = new BmobQuery<Invitation>();

            // Candidates are invitations nobody has redeemed: empty inviteUser and used false. A
            // non-empty code narrows the search to that code, while an empty or missing code
            // accepts whichever unredeemed invitation comes first.
            bmobQuery.addWhereEqualTo("inviteUser", "");
            bmobQuery.addWhereEqualTo("used", false);
            if (code != null && code.length() > 0) {
                bmobQuery.addWhereEqualTo("code", code);
            }

            bmobQuery.findObjects(new FindListener<Invitation>() {
                @Override
                public void done(List<Invitation> invitations, BmobException e) {
                    if (e == null && invitations.size() > 0) {
                        Invitation invitation = invitations.get(0);
                        try {

                            Date today = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // createdAt is parsed with this pattern in the device's default time
                            // zone. A parse failure lands in the catch below and answers false.
                            Date createDate = simpleDateFormat.parse(invitation.getCreatedAt());

                            long seconds = (today.getTime() - createDate.getTime()) / 1000;


                            // Seven days is 604800 seconds. Example: an invitation created 8 days
                            // ago gives about 691200 seconds, which is larger, so the code is
                            // reported as expired.
                            if (seconds > 60 * 60 * 24 * 7) {
                                // 邀请码创建超过七天即视为过期
                                Map map = new HashMap();
                                map.put("result", false);
                                map.put("msg", "该邀请码已过期");
                                result.success(map);
                                return;
                            }


                            // The used flag of the fetched record is checked again before the
                            // record is claimed.
                            if (invitation.isUsed()) {
                                Map map = new HashMap();
                                map.put("result", false);
                                result.success(map);
                                return;
                            }

                            // Claims the invitation by setting used to the caller's value and
                            // recording the current user as inviteUser. Once inviteUser is
                            // non-empty, the record no longer matches the redeem query.
                            invitation.setUsed(used);
                            invitation.setInviteUser(BmobUser.getCurrentUser().getUsername());
                            invitation.update(new UpdateListener() {
                                @Override
                                public void done(BmobException ex) {
                                    Map map = new HashMap();
                                    map.put("result", ex == null);
                                    result.success(map);
                                }
                            });

                        }catch (Exception exception) {
                            Map map = new HashMap();
                            map.put("result", false);
                            result.success(map);
                        }
                    }else {
                        Map map = new HashMap();
                        map.put("result", false);
                        result.success(map);
                    }
                }
            });
        }



    }


    /**
     * Only sets the wantClose flag on the current user; nothing is deleted here. A failed update
     * sends no message at all.
     */
    private void ftnCloseAccount() {
        WFUser user = WFUser.getCurrentUser(WFUser.class);
        user.setWantClose(true);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e==null) {
                    Map map = new HashMap();
                    map.put("msg", "申请已发送，请等待处理");
                    callFlutterWithMethod("ntfShowMsg", map);
                }
            }
        });
    }
    /* ---------- 向 Dart 发事件 ---------- */
    private void callFlutterWithMethod(String method, Object args) {
        // No reply callback is passed, so whatever Dart returns for an ntf event is not observed.
        // This needs initChannel to have set flutterChannel.
        flutterChannel.invokeMethod(method, args);
    }

}
