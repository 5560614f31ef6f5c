/*
 * Flashes ECU memory from Motorola S-record or Intel hex files by driving a download sequence
 * through the diagnostic channel supplied by BasicEcuProgramTask. getBrushDataTotalSize sums the
 * program bytes of the driver file and every application file, which gives the total that progress
 * counts are measured against. reprogrammingWithFile parses one file into address-keyed hex blocks
 * and can erase first. It then sends each block as a request-download, transfer-data,
 * transfer-exit sequence. Last, it checks a CRC32 of all sent bytes. The sent-byte count lives in
 * the base class, so progress stays cumulative across calls for several files.
 */
package com.bralalor.diag.task;

import com.velrezo.baselib.utils.ChecksumUtils;
import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.SwapCode;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.func.ProgramDataParser;
import com.bralalor.diag.utils.FileUtils;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.xmlbean.Step;

import java.util.Arrays;
import java.util.Map;

public class EcuProgramTask extends BasicEcuProgramTask {

    private static Logger logger = LogManager.getLogger(EcuProgramTask.class);

    /**
     * One parser instance serves both size counting and block parsing for every file this task
     * handles.
     */
    private ProgramDataParser programDataParser;

    public EcuProgramTask(String driverFilePath, String[] appFilePaths,
                          Procedure procedure, Step step) {
        super(driverFilePath, appFilePaths, procedure, step);
        programDataParser = new ProgramDataParser();
    }

    /**
     * Files that are missing or match neither format add 0. The S19 check runs before the Intel
     * check, so a file passing both is sized as S19.
     */
    @Override
    protected int getBrushDataTotalSize() {
        int result = 0;

        if (FileUtils.isFileExist(driverFilePath)
                && FileUtils.isMotololaFile(driverFilePath)) {
            result += programDataParser.readS19ProgramDataSize(driverFilePath);
        } else if (FileUtils.isFileExist(driverFilePath)
                && FileUtils.isIntelFile(driverFilePath)) {
            result += programDataParser.readHexProgramDataSizeByFile(driverFilePath);
        }

        for (String appFilePath : appFilePaths) {
            if (FileUtils.isFileExist(appFilePath)
                    && FileUtils.isMotololaFile(appFilePath)) {
                result += programDataParser.readS19ProgramDataSize(appFilePath);
            } else if (FileUtils.isFileExist(appFilePath)
                    && FileUtils.isIntelFile(appFilePath)) {
                result += programDataParser.readHexProgramDataSizeByFile(appFilePath);
            }
        }
        return result;
    }

    /**
     * 烧录数据的解析过程
     *
     * @param filePath 文件路径
     * @return Map<块起始地址, 块数据>
     */
    private Map<String,StringBuilder> parseProgramFile(String filePath) {
        // Stays null when the file is missing or is neither format; the caller treats null and an
        // empty map alike.
        Map<String,StringBuilder> datas = null;
        if (FileUtils.isFileExist(filePath)
                && FileUtils.isMotololaFile(filePath)) {
            datas = programDataParser.getMotololaData(filePath);
        } else if (FileUtils.isFileExist(filePath)
                && FileUtils.isIntelFile(filePath)) {
            datas = programDataParser.getIntelData(filePath);
        }
        return datas;
    }

    /**
     * Returns false as soon as any step fails. Only the empty-parse and exception paths report
     * through the listener here.
     */
    @Override
    protected boolean reprogrammingWithFile(String filePath, int type) {
        try {
            Map<String,StringBuilder> datas = parseProgramFile(filePath);
            if (datas == null || datas.size() == 0) {
                if (ecuProgramListener != null) {
                    ecuProgramListener.programResult(generateStepExecResult(
                            false, StringResource.get()
                                    .getString(R.string.have_no_program_data_parsed)));
                }
                return false;
            }
            // The map's iteration order fixes both the erase span and the order in which blocks
            // are downloaded.
            String[] keySet = datas.keySet().toArray(new String[datas.size()]);
            //执行擦除命令
            if (type == 2) {
                long size = 0;
                String start = "";
                String end = "";
                StringBuilder endValue = null;
                if (keySet.length==1){
                    start = keySet[0];
                    size = datas.get(start).length()/2;
                }else {
                    for (int i = 0;i < keySet.length;i++) {
                        if(i == 0){
                            start = keySet[i];
                        }
                        if(i == keySet.length-1){
                            end = keySet[i];
                            endValue = datas.get(keySet[i]);
                        }
                    }
                    long startAddress = Long.parseLong(start, 16);
                    long endAddress = Long.parseLong(end, 16);
                    size = (endAddress - startAddress) + (endValue != null ? endValue.length() / 2 : 0);
                }
                // Address and size are left-padded to 8 hex digits, four bytes each.
                boolean erase = eraseMemoryRoutineControl(
                        HexString.fixWithZeroInHigh(8, start),
                        HexString.fixWithZeroInHigh(8, Long.toHexString(size)));
                if (!erase) {
                    return erase;
                }
            }
            // Collects each block's hex only after its transfer exit succeeds, in send order, for
            // the final CRC.
            StringBuilder checksum = new StringBuilder();
            for (int i=0;i<keySet.length;i++) {
                String key = keySet[i];
                StringBuilder value = datas.get(key);
                //发送请求下载命令
                String downLoad = "340044"
                        + HexString.fixWithZeroInHigh(8, key)
                        + HexString.fixWithZeroInHigh(8,
                        Integer.toHexString(value.length() / 2));
                DiagHexaResult downLoadResult = communication2Ecu(
                        procedure.getVehicleName(),
                        procedure.getEcuName(),
                        procedure.getEcuName(),
                        downLoad);
                boolean downLoadCheck = checkFlashResponse(downLoadResult,
                        downLoad);
                if (!downLoadCheck) {
                    return downLoadCheck;
                }
                // The high nibble of response byte 1 gives how many following bytes hold the
                // maximum block length. For 74 20 …, two bytes are copied, starting at byte 2.
                byte[] rawBytes = downLoadResult.getRawBytes();
                byte[] newBytes = Arrays.copyOfRange(rawBytes, 2, (rawBytes[1] >> 4) + 2);
                //ECU允许的最大数据包长度
                int size = SwapCode.bytesToInt(newBytes) - 2;

                //当前值包含多少个最大可烧录包
                int index = value.length() / (size * 2);
                int temp = 0;
                // Starts from the bytes already sent for earlier blocks and files, so published
                // progress keeps rising toward the total.
                int dataSend = getSentDataSize();

                for (int j = 0; j < index; j++) {
                    String req = value.substring((size * 2) * j, (size * 2) * j + (size * 2));
                    // The block sequence counter starts at 1 for each download request and wraps
                    // from FF to 00 through % 256.
                    temp = j+1;
                    String tempReq = "36"+HexString.fixWithZeroInHigh(2, Integer
                            .toHexString(temp % 256)) + req;
                    DiagHexaResult dataResult = communication2Ecu(
                            procedure.getVehicleName(),
                            procedure.getEcuName(),
                            procedure.getEcuName(), tempReq);
                    boolean dataCheck = checkFlashResponse(dataResult, tempReq);
                    if (!dataCheck) {
                        return dataCheck;
                    }
                    dataSend += req.length() / 2;
                    if (getEcuProgramListener() != null) {
                        getEcuProgramListener().publishProgress(dataSend);
                    }
                }
                // A trailing partial frame continues the counter. If no full frame was sent, temp
                // is 0 and the counter is 1. Here, progress is published before the frame goes
                // out.
                if (value.length() % (size * 2) > 0) {
                    String req = value.substring(value.length() - (value.length() % (size * 2)), value.length());
                    dataSend += req.length() / 2;
                    if (getEcuProgramListener() != null) {
                        getEcuProgramListener().publishProgress(dataSend);
                    }
                    temp = temp + 1;
                    String tempReq = "36"
                            + HexString.fixWithZeroInHigh(2, Integer
                            .toHexString(temp % 256)) + req;
                    DiagHexaResult dataResult = communication2Ecu(
                            procedure.getVehicleName(),
                            procedure.getEcuName(),
                            procedure.getEcuName(),
                            tempReq);
                    boolean dataCheck = checkFlashResponse(dataResult, tempReq);
                    if (!dataCheck) {
                        return dataCheck;
                    }
                }
                // Written back per block so the next block or file continues the count.
                setSentDataSize(dataSend);

                // 发送退出烧写命令
                String exit = "37";
                DiagHexaResult exitResponse = communication2Ecu(procedure
                                .getVehicleName(), procedure.getEcuName(),
                        procedure.getEcuName(), exit);
                boolean exitCheck = checkFlashResponse(exitResponse, exit);
                if (!exitCheck) {
                    return exitCheck;
                }
                checksum.append(value);
            }
            //计算CRC32校验和
            long sum = ChecksumUtils.getCRC32Checksum(HexString.hexToByteArray(checksum
                    .toString()));
            String txCheckSum = HexString.fixWithZeroInHigh(8, Long.toHexString(sum));
            boolean checksumCheck = checkProgrammingIntegrity(txCheckSum);
            if (!checksumCheck) {
                return checksumCheck;
            }
        } catch (Exception e) {
            if (logger.isTraceEnabled()) {
                logger.trace(ExceptionTools.getStackTrace(e));
            }
            if (ecuProgramListener != null) {
                ecuProgramListener.programResult(generateStepExecResult(
                        false, e.getMessage()));
            }
            return false;
        }
        return true;
    }

}
