/*
 * Opens and closes diagnostic sessions by sending hex command strings through
 * DiagFactory.get().diagHexa, always with "F180" as the first argument and fileNamePrefix twice.
 * Each method splits fileNamePrefix at "_" into a type (for example "ABS") and a channel ("K" or
 * "CAN"), and these pick the commands. initConn sends a session request and, on K-line, follows a
 * reply that starts with the expected prefix with fixed extra steps. endOfConn and the Special
 * pair send single commands for narrow cases. Every method returns true whatever the replies were,
 * and serialNumber and diagSessionFileName are never read.
 */
package com.bralalor.diag.helper;

import android.text.TextUtils;

import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;

public class DiagConnHelper {

    public static boolean initConn(String serialNumber, String diagSessionFileName, String fileNamePrefix) {
        // A null fileNamePrefix throws NullPointerException here, because only the Special methods
        // catch exceptions.
        String[] fileTypeArray = fileNamePrefix.split("_");
        String fileType = "";
        String fileChannelType = "";
        if (fileTypeArray != null && fileTypeArray.length == 2) {
            fileType = fileTypeArray[0];
            fileChannelType = fileTypeArray[1];
        } else if (fileTypeArray != null && fileTypeArray.length == 3) {
            fileType = fileTypeArray[0] + "_" + fileTypeArray[1];
            fileChannelType = fileTypeArray[2];
        } else if (fileTypeArray != null && fileTypeArray.length == 4) {
            fileType = fileTypeArray[0] + "_" + fileTypeArray[1] + "_" + fileTypeArray[2];
            fileChannelType = fileTypeArray[3];
        }

        // EPS on K-line gets one fixed frame, and its reply is not checked.
        boolean notInitialize = fileType.contains("EPS") && fileChannelType.equals("K");
        if (notInitialize) {
            String message = "8112F18105";
            DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
        } else if (fileType.equals("FAI_CR_CF110") && fileChannelType.equals("CAN")) {
            String message = "01";
            DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
        } else {
            String message;
            // K-line sends "81" and expects a reply starting with "C1". Any other channel,
            // including an empty one, sends "1003" and expects "5003".
            String initDiagSessionCmd = fileChannelType.equals("K") ? "81" : "1003";
            String diagSessionOKRespond = fileChannelType.equals("K") ? "C1" : "5003";

            boolean isABS = fileType.contains("ABS") && fileChannelType.equals("K");
            if (isABS) {
                initDiagSessionCmd = "1087";
                diagSessionOKRespond = "5087";
            }

            // "ABS_BOSCH" also sets isABS, so this override must run after that block to bring
            // back "81"/"C1". Swapping the two blocks would leave "1087" in place.
            boolean isABSBosch = fileType.equals("ABS_BOSCH") && fileChannelType.equals("K");
            if (isABSBosch) {
                initDiagSessionCmd = "81";
                diagSessionOKRespond = "C1";
            }

            message = initDiagSessionCmd;
            DiagHexaResult contentSync = DiagFactory.get().diagHexa("F180", fileNamePrefix, fileNamePrefix, message, false);
            // The follow-up steps run only on a matching reply. A null result or an empty message
            // skips them without any error.
            if(contentSync!=null && !TextUtils.isEmpty(contentSync.getMessage()) && contentSync.getMessage().startsWith(diagSessionOKRespond)) {
                boolean updateNeedInitStep = fileChannelType.equals("K");//是否为K线
                if (updateNeedInitStep) {
                    // An ABS type on K-line, including ABS_BOSCH, skips "0906"/"0904". ABS_BOSCH
                    // still gets "1081" below.
                    if(!isABS) {//是否为ABS
                        message = "0906";
                        // The replies to "0906" and "0904" are stored but not checked, and the two
                        // are always sent in this order.
                        contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);

                        message = "0904";
                        contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);

                        // This branch is reached only when the type lacks "ABS", so here a
                        // "DELPHI" type is what sends "1081".
                        boolean isABSOrABSDelphi = fileType.contains("ABS") || fileType.contains("DELPHI");
                        if (isABSOrABSDelphi) {
                            message = "1081";
                            contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
                        }
                    }
                    if (isABSBosch) {
                        message = "1081";
                        contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
                    }
                }
            }
        }

        // Returns true even when diagHexa returned null or a non-matching reply.
        return true;
    }

    public static boolean endOfConn(String serialNumber, String diagSessionFileName, String fileNamePrefix) {
        // Only 2-part prefixes are parsed here, so names like "FAI_CR_CF110_CAN" leave both fields
        // empty and send nothing.
        String[] fileTypeArray = fileNamePrefix.split("_");
        String fileType = "";
        String fileChannelType = "";
        if (fileTypeArray != null && fileTypeArray.length == 2) {
            fileType = fileTypeArray[0];
            fileChannelType = fileTypeArray[1];
        }
        // An ABS type on the CAN channel gets "1001" when the connection ends. All other types
        // send nothing.
        boolean isABSAndKChannel = fileType.contains("ABS") && fileChannelType.equals("CAN");
        if (isABSAndKChannel) {
            String message = "1001";
            DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
        }
        return true;
    }

    /**
     * 带ecuId的初始化方法，ecuId为2204的CAN ABS使用1001诊断会话
     */
    public static boolean initConn(String serialNumber, String diagSessionFileName, String fileNamePrefix, String ecuId) {
        // Unlike the three-argument initConn, only 2-part prefixes are parsed, and there is no
        // FAI_CR_CF110 or ABS_BOSCH case.
        String[] fileTypeArray = fileNamePrefix.split("_");
        String fileType = "";
        String fileChannelType = "";
        if (fileTypeArray != null && fileTypeArray.length == 2) {
            fileType = fileTypeArray[0];
            fileChannelType = fileTypeArray[1];
        }


        boolean notInitialize = fileType.contains("EPS") && fileChannelType.equals("K");
        if (notInitialize) {
            String message = "8112F18105";
            DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
        } else {
            String message;
            String initDiagSessionCmd = fileChannelType.equals("K") ? "81" : "1003";
            String diagSessionOKRespond = fileChannelType.equals("K") ? "C1" : "5003";

            boolean isABS = fileType.contains("ABS") && fileChannelType.equals("K");
            if (isABS) {
                initDiagSessionCmd = "1087";
                diagSessionOKRespond = "5087";
            }

            // isABS requires K and this requires CAN, so at most one override applies. Example:
            // "ABS_CAN" with ecuId "2204" sends "1001" and expects "5001".
            boolean isABSAndDeviceIdEquals2204 = fileType.contains("ABS") && fileChannelType.equals("CAN") && !TextUtils.isEmpty(ecuId) && ecuId.equals("2204");
            if (isABSAndDeviceIdEquals2204) {
                initDiagSessionCmd = "1001";
                diagSessionOKRespond = "5001";
            }

            message = initDiagSessionCmd;
            DiagHexaResult contentSync = DiagFactory.get().diagHexa("F180", fileNamePrefix, fileNamePrefix, message, false);
            // As in the three-argument initConn, the extra steps run only on K-line after a
            // matching reply, and ABS types skip them.
            if(contentSync!=null && !TextUtils.isEmpty(contentSync.getMessage()) && contentSync.getMessage().startsWith(diagSessionOKRespond)) {
                boolean updateNeedInitStep = fileChannelType.equals("K");//是否为K线
                if (updateNeedInitStep) {
                    if(!isABS) {//是否为ABS
                        message = "0906";
                        contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);

                        message = "0904";
                        contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);

                        boolean isABSOrABSDelphi = fileType.contains("ABS") || fileType.contains("DELPHI");
                        if (isABSOrABSDelphi) {
                            message = "1081";
                            contentSync = DiagFactory.get().diagHexa("F180",fileNamePrefix,fileNamePrefix,message,false);
                        }
                    }
                }
            }
        }

        return  true;
    }

    /**
     * 仅对ecuId为2204的CAN ABS发送1001
     */
    public static boolean initConnSpecial(String serialNumber, String diagSessionFileName, String fileNamePrefix, String ecuId) {
        // Any exception, including one from a null fileNamePrefix, is swallowed, and the method
        // still returns true.
        try {
            String[] fileTypeArray = fileNamePrefix.split("_");
            String fileType = "";
            String fileChannelType = "";
            if (fileTypeArray != null && fileTypeArray.length == 2) {
                fileType = fileTypeArray[0];
                fileChannelType = fileTypeArray[1];
            }

            // This is the same condition as in endOfConnSpecial: that method sends "1003" for the
            // case where this one sent "1001".
            boolean isABSAndDeviceIdEquals2204 = fileType.contains("ABS") && fileChannelType.equals("CAN") && !TextUtils.isEmpty(ecuId) && ecuId.equals("2204");
            if (isABSAndDeviceIdEquals2204) {
                String message = "1001";
                DiagFactory.get().diagHexa("F180", fileNamePrefix, fileNamePrefix, message, false);
            }
        } catch (Exception ex) {
        }
        return  true;
    }

    /**
     * 仅对ecuId为2204的CAN ABS发送1003
     */
    public static boolean endOfConnSpecial(String serialNumber, String diagSessionFileName, String fileNamePrefix, String ecuId) {
        // Exceptions are swallowed here too, so callers cannot tell whether "1003" was sent.
        try {
            String[] fileTypeArray = fileNamePrefix.split("_");
            String fileType = "";
            String fileChannelType = "";
            if (fileTypeArray != null && fileTypeArray.length == 2) {
                fileType = fileTypeArray[0];
                fileChannelType = fileTypeArray[1];
            }

            boolean isABSAndDeviceIdEquals2204 = fileType.contains("ABS") && fileChannelType.equals("CAN") && !TextUtils.isEmpty(ecuId) && ecuId.equals("2204");
            if (isABSAndDeviceIdEquals2204) {
                String message = "1003";
                DiagFactory.get().diagHexa("F180", fileNamePrefix, fileNamePrefix, message, false);
            }
        } catch (Exception ex) {
        }
        return  true;
    }
}
