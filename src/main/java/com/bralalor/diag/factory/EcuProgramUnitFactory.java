/*
 * Builds an ECU programming task from a driver file, application files, a procedure and a step,
 * and returns null when the files fail the FileUtils checks, so every caller must null-check the
 * result.
 */
package com.bralalor.diag.factory;

import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.task.BasicEcuProgramTask;
import com.bralalor.diag.task.EcuProgramTask;
import com.bralalor.diag.utils.FileUtils;
import com.bralalor.diag.xmlbean.Step;

public class EcuProgramUnitFactory {
    private static Logger logger = LogManager.getLogger(EcuProgramUnitFactory.class);

    /**
     * 创建编程执行器
     * <p>
     * 需要检查文件存在且为编程文件，否则返回null
     */
    public static BasicEcuProgramTask createEcuProgramUnit(String driveFilePath, String[] appFilePath, Procedure routineScript, Step step) {
        if (logger.isTraceEnabled()) {
            logger.trace("driverFilePath:" + driveFilePath + " appFilePaths:" + appFilePath);
        }

        // Because && binds tighter than ||, an empty driver path passes on its own, while a
        // non-empty one must both exist and count as a program file; the application files are
        // checked in either case.
        if (FileUtils.isFileExist(driveFilePath) && FileUtils.isProgramFile(driveFilePath) || TextUtils.isEmpty(driveFilePath)) {
            if (FileUtils.isFilesExist(appFilePath) && FileUtils.isProgramFiles(appFilePath)) {
                return new EcuProgramTask(driveFilePath, appFilePath, routineScript, step);
            }
        }

        return null;
    }
}
