package com.wf.cephalon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The example: plays the Flutter screens on a calls file (-Dcalls=FILE, else example/calls.txt).
 * Each line is "ftnMethod {json arguments}", sent over SkyMethodChannel to MainActivity, or
 * "+Table {json}", a row stored in the Bmob cloud first, as its console does. Prints each reply
 * and each call back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Whole numbers go on as Integer, as Flutter's codec hands them on
        Gson gson = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(in -> {
            String number = in.nextString();
            return number.matches("-?\\d{1,9}") ? (Number) Integer.valueOf(number) : Double.valueOf(number);
        }).create();
        FlutterSide flutter = new FlutterSide();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            Object arguments = parts.length > 1 ? gson.fromJson(parts[1], Object.class) : null;
            if (parts[0].startsWith("+")) {
                FlutterSide.console(parts[0].substring(1), (Map<String, Object>) arguments);
            } else if (!parts[0].isEmpty()) {
                Object reply = flutter.call(parts[0], arguments);
                for (MethodCall callBack : flutter.callsBack) {
                    System.out.println(parts[0] + " => " + callBack.method + " " + gson.toJson(callBack.arguments));
                }
                flutter.callsBack.clear();
                if (reply != null) {
                    System.out.println(parts[0] + " -> " + gson.toJson(reply));
                }
            }
        }
    }
}
