// Stand-in for SafeDK (not served here): the wrapper that instrumented code calls instead of
// `new FileInputStream(path)`. It logs the path and opens the file.
package com.safedk.android.internal.partials;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Cocos2DFilesBridge {
    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Log.d("SafeDK", "FileInputStream " + path);
        return new FileInputStream(path);
    }
}
