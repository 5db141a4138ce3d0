// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart.DartExecutor): gives the binary messenger
// that connects the platform channels to the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
