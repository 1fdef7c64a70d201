package com.wf.cephalon;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Plays the Flutter side: starts MainActivity under Robolectric and talks to it over SkyMethodChannel. */
class FlutterSide {
    static final String CHANNEL = "SkyMethodChannel";

    /** The calls back (ntf…) that the Android side made, oldest first. */
    final List<MethodCall> callsBack = new ArrayList<>();
    private final BinaryMessenger messenger;

    /** Starts MainActivity on an empty Bmob cloud. */
    FlutterSide() throws ReflectiveOperationException {
        clearCloud();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.listen(CHANNEL, (call, result) -> callsBack.add(call));
    }

    /** Sends a call as the Flutter side does; answers its reply, or null when none came. */
    Object call(String method, Object arguments) {
        Object[] reply = {null};
        messenger.send(CHANNEL, new MethodCall(method, arguments), result -> reply[0] = result);
        return reply[0];
    }

    /** Registers a user with the password "pw" and logs in as that user. */
    void signIn(String username) {
        call("ftnRegist", Map.of("username", username, "password", "pw"));
        call("ftnLogin", Map.of("username", username, "password", "pw"));
    }

    /** The arguments of the last call back, which must be of that method. */
    Map<?, ?> lastCallBack(String method) {
        MethodCall last = callsBack.get(callsBack.size() - 1);
        assertEquals(method, last.method);
        return (Map<?, ?>) last.arguments;
    }

    /** Stores a row in a table of the Bmob cloud, as its console does. */
    static void console(String table, Map<String, Object> columns) {
        BmobObject row = new BmobObject();
        row.setTableName(table);
        columns.forEach(row::setValue);
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
    }

    /** Empties the Bmob cloud's in-memory tables and logs the current user out. */
    private static void clearCloud() throws ReflectiveOperationException {
        Field tables = BmobObject.class.getDeclaredField("TABLES");
        tables.setAccessible(true);
        ((Map<?, ?>) tables.get(null)).clear();
        Field current = BmobUser.class.getDeclaredField("currentUserId");
        current.setAccessible(true);
        current.set(null, null);
    }
}
