/*
 * Stand-in for Flutter's FlutterEngine, which no registry here serves: it runs no Dart code and
 * only holds the DartExecutor whose messenger links the Android side to the Flutter side.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
