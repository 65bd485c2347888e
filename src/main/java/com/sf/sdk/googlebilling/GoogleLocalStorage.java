/*
 * Stores small text values as Base64-encoded files in the app's external files directory, under a
 * "Google" subfolder. writeFile encodes the text and overwrites the file, or deletes the file when
 * given empty content. readFile joins the file's lines and decodes them, and returns null when the
 * file is missing or reading fails.
 */
package com.sf.sdk.googlebilling;

import android.text.TextUtils;

import com.sf.sdk.init.SdkBootstrap;
import com.sf.sdk.util2.Base64Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GoogleLocalStorage {

    private static File getFile(String fileName) {
        File externalFilesDir = SdkBootstrap.getApplication().getExternalFilesDir("Google");
        return new File(externalFilesDir, fileName);
    }

    public static void writeFile(String fileName, String fileContent) {
        File file = getFile(fileName);

        // Null or empty content removes any stored file, so a later readFile returns null.
        if (TextUtils.isEmpty(fileContent)) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        try {
            String base64Content = Base64Util.encode(fileContent);
            // FileWriter without append replaces the whole previous content.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(base64Content, 0, base64Content.length());
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile(String fileName) {
        File file = getFile(fileName);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            // readLine strips line breaks, so the lines are joined back into one Base64 string
            // before decoding.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            return Base64Util.decode(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
