/*
 * Classifies file paths by extension as Intel images (.hex) or Motorola-style images (.s19, .p.s
 * and .mot), checks that files exist on disk or among the app's assets, splits a directory's
 * children into a driver path and application paths, and reads an asset text file. Each plural
 * method applies the matching single-path check to every array element and stops at the first
 * failure. Extension checks lowercase the path first, so FILE.HEX and file.hex match alike.
 */
package com.bralalor.diag.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Returns true for an empty array; a null or empty element fails because every single-path
     * check rejects empty text, while a null array throws in the loop.
     */
    public static boolean isProgramFiles(String[] filePaths) {
        for(String str : filePaths) {
            if (!isProgramFile(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isProgramFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // True if either family matches, e.g. a.hex or b.S19; a.bin matches neither.
        return isIntelFile(filePath) || isMotololaFile(filePath) ? true : false;
    }

    public static boolean isIntelFiles(String[] filePaths) {
        for(String str : filePaths) {
            if (!isIntelFile(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIntelFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return isHexFile(filePath);
    }

    public static boolean isMotololaFiles(String[] filePaths) {
        for(String str : filePaths) {
            if (!isMotololaFile(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMotololaFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return isS19File(filePath) || isMotFile(filePath) ? true : false;
    }

    public static boolean isHexFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String tmp = filePath.toLowerCase();
        return tmp.endsWith(".hex") ? true : false;
    }

    public static boolean isS19File(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String tmp = filePath.toLowerCase();
        // Two suffixes count as S19 here, so both image.s19 and image.p.s are accepted.
        return tmp.endsWith(".p.s") || tmp.endsWith(".s19") ? true : false;
    }

    public static boolean isMotFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String tmp = filePath.toLowerCase();
        return tmp.endsWith(".mot") ? true : false;
    }

    public static boolean isHexFiles(String[] filePaths) {
        for(String str : filePaths) {
            if (!isHexFile(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isS19Files(String[] filePaths) {
        for(String str : filePaths) {
            if (!isS19File(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMotFiles(String[] filePaths) {
        for(String str : filePaths) {
            if (!isMotFile(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFileExist(String filePath) {
        boolean isExisted;
        try {
            // A null path makes the File constructor throw NullPointerException, which becomes
            // false here instead of propagating.
            isExisted = new File(filePath).exists();
        } catch (Exception e) {
            return false;
        }
        if (!isExisted) {
            return false;
        }
        return true;
    }

    public static boolean isFilesExist(String[] filePaths) {
        for(String str : filePaths) {
            if (!isFileExist(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks only at the direct listing of fileDir and compares names exactly and case-sensitively;
     * an IOException from the listing yields false.
     */
    public static boolean isFileExistInAssets(Context context, String fileDir, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] names = assetManager.list(fileDir);
            for(int i=0; i < names.length; i++) {
                if(names[i].equals(fileName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Dirver and Application file path obtain method.
    public static String getDriverFilePath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return "";

        String fileName = "";
        String driverPath = "";
        File[] files = file.listFiles();
        for (File mFile : files) {
            fileName = mFile.getName();

            // The first child whose name contains "dirver" wins; File.listFiles gives no
            // guaranteed order, so with several matches the chosen one is not fixed. An empty
            // string comes back when the directory is missing or nothing matches.
            if (!TextUtils.isEmpty(fileName) && fileName.contains("dirver")) {
                driverPath = mFile.getAbsolutePath();
                break;
            }
        }

        return driverPath;
    }

    /**
     * Uses the opposite name test to getDriverFilePath, collecting the absolute path of every
     * child whose name lacks "dirver"; null if the directory is missing, an empty array if no
     * child qualifies.
     */
    public static String[] getAppFilePath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return null;

        String fileName = "";
        List<String> list = new ArrayList<>();
        File[] files = file.listFiles();
        for (File mFile : files) {
            fileName = mFile.getName();

            if (!TextUtils.isEmpty(fileName) && !fileName.contains("dirver")) {
                list.add(mFile.getAbsolutePath());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Obtain the input stream of the assets data source json file, use inputstreamreader to read
     */
    public static String readJson(Context context, String fileName){
        // Lines are appended without separators, so a file holding {"a":1 and } on two lines comes
        // back as {"a":1}; JSON survives this because its line breaks are only whitespace. On an
        // IOException whatever was read so far is returned, which is empty if the open failed.
        StringBuilder result = new StringBuilder();
        String line;
        try {
            InputStreamReader isr=new InputStreamReader(context.getAssets().open(fileName),"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            while((line=br.readLine())!=null){
                result.append(line);
            }
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }
}
