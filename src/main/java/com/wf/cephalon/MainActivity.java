/*
 * Once the engine is configured, hands it and this activity to the SkyChannelManager singleton,
 * which sets up the channel the Flutter screens call.
 */
package com.wf.cephalon;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        SkyChannelManager.getInstance().initChannel(flutterEngine, this);
    }
}
