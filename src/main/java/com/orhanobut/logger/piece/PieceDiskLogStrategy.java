/*
 * Writes log text to files on a handler's looper thread. log posts each message to the handler.
 * WriteHandler's handleMessage then appends the text to a file under the external storage root:
 * the LogCofig folder, a logger subfolder, and the LogCofig file name plus .txt. Messages queue on
 * one Looper, so they are written in posting order on that looper's thread. Folder and name are
 * read for every message, so LogCofig changes take effect from the next entry.
 */
package com.orhanobut.logger.piece;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.LogCofig;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PieceDiskLogStrategy implements LogStrategy {

    private final Handler handler;

    public PieceDiskLogStrategy(@NonNull Handler handler) {
        this.handler = Utils.checkNotNull(handler);
    }

    @Override
    public void log(int level, @Nullable String tag, @NonNull String message) {

        Utils.checkNotNull(message);

        // The level goes in Message.what and the text in obj. The tag is not forwarded.
        handler.sendMessage(handler.obtainMessage(level, message));
    }

    static class WriteHandler extends Handler {

        @NonNull
        private final String folder;
        private final int    maxFileSize;

        WriteHandler(@NonNull Looper looper, @NonNull String folder, int maxFileSize) {
            super(Utils.checkNotNull(looper));
            this.folder = Utils.checkNotNull(folder);
            this.maxFileSize = maxFileSize;
        }

        @SuppressWarnings("checkstyle:emptyblock")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The cast holds for messages posted by log, which always put a String in obj.
            String content = (String) msg.obj;

            FileWriter fileWriter = null;
            // The path is resolved for each message, and a missing folder is created again before
            // the write.
            File       logFile    = getLogFile(getFolderName(), LogCofig.getPieceDiskLogFileName());

            try {
                // Passing true opens the file in append mode, so each message is added to the end
                // instead of replacing the file.
                fileWriter = new FileWriter(logFile, true);

                writeLog(fileWriter, content);

                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // If opening the file failed, fileWriter is still null and nothing is closed. If
                // the append failed, the writer is flushed and closed here, any further error is
                // dropped, and that entry is lost.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        /**
         * Appends the content to the given writer.
         *
         * @param fileWriter an instance of FileWriter already initialised to the correct file
         */
        private void writeLog(@NonNull FileWriter fileWriter, @NonNull String content)
                throws IOException {
            Utils.checkNotNull(fileWriter);
            Utils.checkNotNull(content);
            // No newline is added, so any line breaks must already be in the formatted content.
            fileWriter.append(content);
        }

        private File getLogFile(@NonNull String folderName, @NonNull String fileName) {

            Utils.checkNotNull(folderName);
            Utils.checkNotNull(fileName);

            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // For example, the file name diag gives diag.txt inside the folder.
            return new File(folder, String.format("%s.txt",fileName));
        }

        /**
         * 日志保存在外部存储根目录下
         * @return 完整日志保存路径
         */
        private String getFolderName(){
            // For example, with the default path Bralalor this gives <external storage
            // root>/Bralalor/logger.
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separatorChar + LogCofig.getLogFilePath() + File.separatorChar + "logger";
        }
    }
}
