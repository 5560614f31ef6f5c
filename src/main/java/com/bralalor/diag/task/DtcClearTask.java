/*
 * Clears stored trouble codes on each ECU in a list, one ECU after another. run checks the model
 * and the list, then sendMsgIterator walks the iterator and resets each ECU's cleared flag. It
 * picks a request: a fixed one for the two EPS table names, otherwise the "cleardtc" row from the
 * database. It sends the request through DiagFactory and marks the ECU cleared only when the reply
 * starts with the expected prefix. currentEcu, currentDtcDid and retryCount are fields shared by
 * the send and parse methods, so those methods act on the ECU the loop last selected.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.db.po.TDtcDid;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.constant.Uds;

import java.util.Iterator;
import java.util.List;

public class DtcClearTask extends AbstractTask {
  private static Logger logger = LogManager.getLogger(DtcClearTask.class);

  private String internalModel;
  private DtcClearListener dtcClearListener;
  private List<Ecu> ecuList;
  private Ecu currentEcu;
  /**
   * Built once in the constructor and never reset, so a second run finds it exhausted and only
   * reports completion again.
   */
  private Iterator<Ecu> ecuIterator;
  private TDtcDid currentDtcDid;
  /**
   * Read before each ECU, so cancel never interrupts a request already sent.
   */
  private boolean isCancel;

  /**
   * Shared by clearDtc and parseUdsMsg and reset per ECU, so each ECU gets at most one resend
   * whichever path asks for it.
   */
  private int retryCount;

  public DtcClearTask(String internalModel, List<Ecu> ecuList) {
    this.isCancel = false;
    this.internalModel = internalModel;
    this.ecuList = ecuList;
    this.ecuIterator = ecuList.iterator();
  }

  @Override
  public void run() {
    if (TextUtils.isEmpty(getInternalModel()) || this.ecuList == null || this.ecuList.size() == 0) {
      logger.warn("internalModel or ecuList is null when execute DtcClearTask.");
      return;
    }
    sendMsgIterator();
  }

  /**
   * The loop stops before the next ECU and returns without calling the listener.
   */
  public void cancel() {
    this.isCancel = true;
  }

  private void sendMsgIterator() {
    if (isCancel) {
      logger.trace("DtcClearTask is Cancel");
      return;
    }
    if (ecuIterator == null) {
      return;
    }
    while (ecuIterator.hasNext()) {
      if (this.isCancel) {
        logger.trace("DtcClearTask is Cancel");
        return;
      }
      currentEcu = ecuIterator.next();
      // Reset before the support check, so skipped ECUs (NFC_CAN, or no "cleardtc" row) always
      // report false.
      currentEcu.setDtcCleared(false);
      if (!isSupportDtcClear(currentEcu.getEcuTableName())) {
        continue;
      }
      if (currentEcu.getEcuTableName().equals("EPS_K") || currentEcu.getEcuTableName().equals("EPS8_K")) {
        DiagHexaResult result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), "8112F11498", false);
        // An empty reply is resent once, and only when the diag type is 2.
        if ((result == null || result.getRawBytes() == null || result.getRawBytes().length == 0)
                && DiagFactory.get().getDiagType() == 2) {
          result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), "8112F11498", false);
        }
        if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
          // This path has no retry and does not touch retryCount.
          parseUdsMsg4Eps(result.getRawBytes(),"81F11254D8");
        }
      } else {
        currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "cleardtc");
        if (currentDtcDid == null) {
          continue;
        }
        retryCount = 0;
        clearDtc(currentDtcDid);
      }
    }
    if(dtcClearListener!=null) {
      dtcClearListener.dtcClearComplete(ecuList);
    }
  }

  /**
   * An empty reply triggers one resend while retryCount is 0. A second empty reply leaves the
   * cleared flag false.
   */
  private void clearDtc(TDtcDid dtcDid){
    logger.trace("sendMsgIterator send sidDid: " + dtcDid.getRequest());
    DiagHexaResult result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), getDtClearRequest(dtcDid),false);
    if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
      parseUdsMsg(result.getRawBytes(),dtcDid);
    }else{
      if(retryCount==0){
        retryCount++;
        clearDtc(dtcDid);
      }
    }
  }


  /**
   * An empty or null name counts as supported; only NFC_CAN is excluded.
   */
  public boolean isSupportDtcClear(String ecuTableName){
    if(TextUtils.isEmpty(ecuTableName)){
      return true;
    }
    if(ecuTableName.equals("NFC_CAN")){
      return false;
    }
    return true;
  }


  /**
   * 解析Uds消息
   */
  public void parseUdsMsg(byte[] respHex, TDtcDid dtcDid) {
    // When called from clearDtc, dtcDid is the non-null row, so the readdtc fallback below only
    // applies to outside callers.
    if (respHex == null) {
      logger.error("rec bytes is null");
      return;
    }
    if (currentEcu == null) {
      logger.error("currentEcu is null");
      return;
    }
    // Cleared first so only a final exact 7F1422 reply leaves a message on the ECU.
    currentEcu.setRespMsg("");
    if(dtcDid == null){
      dtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
    }
    String respUdsHex = HexString.bytesToHex(respHex).toUpperCase();
    logger.trace("respUdsHex: " + respUdsHex);
    // The first reply starting with 7F resends and returns. A second leaves the flag false.
    if (respUdsHex.startsWith("7F")) {
      if(retryCount==0){
        retryCount++;
        clearDtc(dtcDid);
        return;
      }
      if("7F1422".equals(respUdsHex)){
        currentEcu.setDtcCleared(false);
        currentEcu.setRespMsg(respUdsHex);
      }
      logger.error("negative response: ecu|" + currentEcu.getEcuTableName() + " respUdsHex|" + respUdsHex);
      return;
    }
    // The expected prefix is the row's response with spaces removed, or "54" when it is missing.
    // For example, a response "54 00" gives "5400".
    String responseStr = getDtcClearResponse(dtcDid);
    if (!respUdsHex.startsWith(responseStr)) {
      logger.error("rec msg: " + respUdsHex + " is not response of " + dtcDid.getRequest());
    }
    if (!HexString.bytesToHex(respHex).startsWith(responseStr)) {
      if(retryCount==0){
        retryCount++;
        clearDtc(dtcDid);
      }
      logger.error("rec msg: " + respUdsHex + " is not response of " + dtcDid.getRequest());
      return;
    }
    // Reached only when the reply began with the prefix.
    currentEcu.setDtcCleared(true);
    logger.trace("EcuName: " + currentEcu.getName() + " clear dtCode success.");
  }

  /**
   * The hex is compared as bytesToHex returns it, without upper-casing.
   */
  public void parseUdsMsg4Eps(byte[] respHex,String resStr) {
    if (respHex == null) {
      logger.error("rec bytes is null");
      return;
    }
    String respUdsHex = HexString.bytesToHex(respHex);
    if (!respUdsHex.startsWith(resStr)) {
      logger.error("rec msg: " + respUdsHex + " is not response of " + resStr);
      return;
    }
    currentEcu.setDtcCleared(true);
    logger.trace("EcuName: " + currentEcu.getName() + " clear dtCode success.");
  }


  public String getInternalModel() {
    return internalModel;
  }

  /**
   * A null row or blank request both fall back to Uds.getCmd("14", "FFFFFF").
   */
  public String getDtClearRequest(TDtcDid dtcDid) {
    if (dtcDid == null) {
      return Uds.getCmd("14", "FFFFFF");
    }
    if (TextUtils.isEmpty(dtcDid.getRequest())) {
      return Uds.getCmd("14", "FFFFFF");
    }
    return dtcDid.getRequest();
  }

  public String getDtcClearResponse(TDtcDid dtcDid) {
    if (dtcDid == null) {
      return "54";
    }
    if (TextUtils.isEmpty(dtcDid.getResponse())) {
      return "54";
    }
    return dtcDid.getResponse().replace(" ", "");
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public DtcClearTask setDtcClearListener(DtcClearListener dtcClearListener) {
    this.dtcClearListener = dtcClearListener;
    return this;
  }

  /**
   * Only dtcClearComplete is invoked in this class.
   */
  public interface DtcClearListener {
    void dtcClearComplete(List<Ecu> ecus);

    void dtcClearError(String errorText);
  }
}
