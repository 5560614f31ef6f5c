/*
 * Reads stored trouble codes from each ECU in a list and fills each Ecu's online flag and DTC
 * list. sendMsgIterator picks one of three paths by table name. The two EPS names send a fixed
 * request and parse with parseUdsMsgForEPSK. FAI_CR_CF110_CAN opens a connection and sends two
 * requests, each parsed by parseFAIMsg. Every other ECU sends the request from its "readdtc" row
 * and is parsed according to its line type. Each parser checks the reply prefix, then hands the
 * bytes to a DtcInfoResolver that fills the Ecu. currentEcu and currentDtcDid are fields every
 * parser reads, so parsing applies to the ECU the loop just chose. dtcReadComplete fires after the
 * list is exhausted, never on cancel.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.db.po.TDtcDid;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.DTC;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.func.DtcInfoResolver;
import com.bralalor.diag.func.IDtcInfoResolver;
import com.bralalor.diag.helper.DiagConnHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 操作DiagFactory发送多指令
 */
public class DtcReadTask extends AbstractTask {
  private static Logger logger = LogManager.getLogger(DtcReadTask.class);

  private String internalModel;
  private DtcReadListener dtcReadListener;
  private List<Ecu> ecuList;
  private IDtcInfoResolver iDtcInfoResolver;
  private Ecu currentEcu;
  /**
   * Built once in the constructor; a second run finds it exhausted and only reports completion.
   */
  private Iterator<Ecu> ecuIterator;
  /**
   * Set per ECU by the loop; each parser re-queries it only when it is still null.
   */
  private TDtcDid currentDtcDid;
  private boolean isCancel;

  public DtcReadTask(String internalModel, List<Ecu> ecuList) {
    this.isCancel = false;
    this.internalModel = internalModel;
    this.ecuList = ecuList;
    this.ecuIterator = ecuList.iterator();
    iDtcInfoResolver = new DtcInfoResolver();
  }

  @Override
  public void run() {
    if (TextUtils.isEmpty(getInternalModel()) || this.ecuList == null || this.ecuList.size() == 0) {
      logger.warn("internalModel or ecuList is null when execute DtcReadTask.");
      return;
    }
    sendMsgIterator();
  }

  /**
   * Checked before each ECU, so a request already sent still completes and no listener call
   * follows.
   */
  public void cancel() {
    this.isCancel = true;
  }

  private void sendMsgIterator() {
    if (isCancel) {
      logger.trace("DtcReadTask is Cancel");
      return;
    }
    if (ecuIterator == null) {
      return;
    }
    while (ecuIterator.hasNext()) {
      if (this.isCancel) {
        logger.trace("DtcReadTask is Cancel");
        return;
      }
      currentEcu = ecuIterator.next();
      if(currentEcu.getEcuTableName().equals("EPS_K") || currentEcu.getEcuTableName().equals("EPS8_K")){
        // EPS ECUs must have a "readdtc" row even though the request sent is fixed, since the row
        // is handed to the resolver.
        currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
        if (currentDtcDid == null) {
          continue;
        }
        DiagHexaResult result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), "8112F11397", false);
        // An empty reply is resent once, and only when the diag type is 2.
        if ((result == null || result.getRawBytes() == null || result.getRawBytes().length == 0)
            && DiagFactory.get().getDiagType() == 2) {
          result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), "8112F11397", false);
        }
        if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
          currentEcu.setOnline(true);
          parseUdsMsgForEPSK(result.getRawBytes());
        } else {
          // No reply marks the ECU offline and nulls its list, unlike an online ECU whose reply
          // held no codes.
          currentEcu.setOnline(false);
          currentEcu.setDtcList(null);
        }
      }else if(currentEcu.getEcuTableName().equals("FAI_CR_CF110_CAN")){
        // Unlike the other paths, a missing row does not skip the ECU here.
        currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
        DiagConnHelper.initConn("F180",currentEcu.getEcuTableName(), currentEcu.getEcuTableName());
        DiagHexaResult result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), "07", false);
        if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
          currentEcu.setOnline(true);
          // One new list before both parses, so current and history codes collect in the same
          // list. The second request goes out only after the first got a reply, and an empty
          // second reply keeps the current codes.
          currentEcu.setDtcList(new ArrayList<DTC>());
          parseFAIMsg(R.string.current_dtc,result.getRawBytes());
          result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), "03", false);
          if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
            parseFAIMsg(R.string.history_dtc,result.getRawBytes());
          }
        } else {
          currentEcu.setOnline(false);
          currentEcu.setDtcList(null);
        }
      } else {
        currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
        if (currentDtcDid == null) {
          continue;
        }
        if (logger.isTraceEnabled()) {
          logger.trace("sendMsgIterator send sidDid: " + currentDtcDid.getRequest());
        }
        if (currentEcu.getEcuTableName().equals("ABS_BOSCH_K")) {
          // Only this table name gets a connection set up before the request.
          DiagConnHelper.initConn("F180",currentEcu.getEcuTableName(), currentEcu.getEcuTableName());
        }
        DiagHexaResult result = DiagFactory.get().diagHexa("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), getDtcRequest(currentDtcDid),false);
        if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
          currentEcu.setOnline(true);
          // A line value other than CAN or K still marks the ECU online but parses nothing,
          // leaving its earlier DTC list in place.
          String line = currentEcu.getLine();
          if ("CAN".equals(line)) {
            parseUdsMsg(result.getRawBytes());
          } else if ("K".equals(line)) {
            parseUdsMsgForK(result.getRawBytes());
          }
        } else {
          currentEcu.setOnline(false);
          currentEcu.setDtcList(null);
        }
      }
    }
    if(dtcReadListener!=null) {
      dtcReadListener.dtcReadComplete(ecuList);
    }
  }

  /**
   * 解析Uds消息
   */
  public void parseFAIMsg(int resId,byte[] respHex) {
    // resId picks the expected prefix through getFAIDtcResponse and is passed on so the resolver
    // can tell current codes from history codes.
    if (respHex == null) {
      logger.error("rec bytes is null");
      return;
    }
    if (currentEcu == null) {
      logger.error("currentEcu is null");
      return;
    }
    if(currentDtcDid == null){
      currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
    }
    String respUdsHex = HexString.bytesToHex(respHex).toUpperCase();
    if (logger.isTraceEnabled()) {
      logger.trace("respUdsHex: " + respUdsHex);
    }
    // Replies starting with 7F are logged and dropped without touching the DTC list.
    if (respUdsHex.startsWith("7F")) {
      logger.error("negative response: ecu|" + currentEcu.getEcuTableName() + " respUdsHex|" + respUdsHex);
      return;
    }
    String responseStr = getFAIDtcResponse(resId);
    if (!respUdsHex.startsWith(responseStr)) {
      logger.error("rec msg: " + respUdsHex);
      return;
    }
    iDtcInfoResolver.parseFAIDtc(respHex, resId, currentEcu, currentDtcDid);
  }

  /**
   * 解析Uds消息
   */
  public void parseUdsMsg(byte[] respHex) {
    // The expected prefix comes from getDtcResponse, "59" by default. A reply that does not start
    // with it is dropped, except for the two CF8007 table names, whose reply is searched for the
    // prefix further in.
    if (respHex == null) {
      logger.error("rec bytes is null");
      return;
    }
    if (currentEcu == null) {
      logger.error("currentEcu is null");
      return;
    }
    if(currentDtcDid == null){
      currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
    }
    String respUdsHex = HexString.bytesToHex(respHex).toUpperCase();
    if (logger.isTraceEnabled()) {
      logger.trace("respUdsHex: " + respUdsHex);
    }
    if (respUdsHex.startsWith("7F")) {
      logger.error("negative response: ecu|" + currentEcu.getEcuTableName() + " respUdsHex|" + respUdsHex);
      return;
    }
    String responseStr = getDtcResponse(currentDtcDid);
    if (!respUdsHex.startsWith(responseStr)) {
      logger.error("rec msg: " + respUdsHex + " is not response of " + currentDtcDid.getRequest());
      if("ECM_CF8007_CAN".equals(currentEcu.getEcuTableName()) || "DASH_CF8007_CAN".equals(currentEcu.getEcuTableName())){
        // For respUdsHex "1259020A7E00" and responseStr "5902", getRealResponse returns the bytes
        // of "59020A".
        byte[] wantBytes = getRealResponse(respUdsHex, responseStr);
        if(wantBytes!=null && wantBytes.length>0) {
          iDtcInfoResolver.parseDtc(wantBytes, currentEcu, currentDtcDid);
        }
      }
      return;
    }
    iDtcInfoResolver.parseDtc(respHex, currentEcu, currentDtcDid);
  }

  /**
   * Finds the first occurrence of the prefix, keeps the text from there, and cuts it at the first
   * following "7E00". Tracing "1259020A7E00" with "5902": the index is 2, giving "59020A7E00",
   * then "7E00" at index 6 gives "59020A". Null comes back on empty input, a missing prefix or a
   * slice starting with "5902FF".
   */
  private static byte[] getRealResponse(String respUdsHex, String responseStr) {
    if(TextUtils.isEmpty(respUdsHex)){
      return null;
    }
    if(TextUtils.isEmpty(responseStr)){
      return null;
    }
    int startIndex = respUdsHex.indexOf(responseStr);
    if(startIndex==-1){
      return null;
    }
    String wantHex = respUdsHex.substring(startIndex);
    if(TextUtils.isEmpty(wantHex)){
      return null;
    }
    if(wantHex.startsWith("5902FF")){ // 正响应，不处理
      return null;
    }
    String responseStr2 = "7E00";
    startIndex = wantHex.indexOf(responseStr2);
    if(startIndex!=-1){
      wantHex = wantHex.substring(0, startIndex);
    }
    if(!TextUtils.isEmpty(wantHex)){;
        logger.info("realResponse: " + wantHex);
        return HexString.hexToByteArray(wantHex);

    }
    return null;
  }

  /**
   * No 7F check here. A negative reply simply fails the prefix test, whose default is "54".
   */
  public void parseUdsMsgForK(byte[] respHex) {
    if (respHex == null) {
      logger.error("rec bytes is null");
      return;
    }
    if (currentEcu == null) {
      logger.error("currentEcu is null");
      return;
    }
    if(currentDtcDid == null){
      currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
    }
    String respUdsHex = HexString.bytesToHex(respHex).toUpperCase();
    if (logger.isTraceEnabled()) {
      logger.trace("respUdsHex: " + respUdsHex);
    }
    String responseStr = getDtcResponseForK(currentDtcDid);
    if (!respUdsHex.startsWith(responseStr)) {
      logger.error("rec msg: " + respUdsHex + " is not response of " + currentDtcDid.getRequest());
      return;
    }
    iDtcInfoResolver.parseDtc(respHex, currentEcu, currentDtcDid);
  }

  /**
   * Reads the row only when needed for the resolver, then dedupes the codes it added.
   */
  public void parseUdsMsgForEPSK(byte[] respHex) {
    if (respHex == null) {
      logger.error("rec bytes is null");
      return;
    }
    if (currentEcu == null) {
      logger.error("currentEcu is null");
      return;
    }
    if(currentDtcDid == null){
      currentDtcDid = getSqliteP().queryDtcDidByByteType(currentEcu.getEcuTableName(), "readdtc");
    }
    String respUdsHex = HexString.bytesToHex(respHex);
    // Compared case-sensitively against bytesToHex output. These two prefixes return before the
    // resolver runs, leaving the list as it was.
    if(respUdsHex.startsWith("81F1127F03") || respUdsHex.startsWith("81F1127E02")){
      return;
    }
    // Drops the first 4 bytes (8 hex chars) and the last byte (2 chars); a 10-byte reply (20
    // chars) keeps chars 8–17, bytes 4–8. Replies shorter than 5 bytes end parsing.
    if (respUdsHex.length() < 10) {
      logger.error("rec msg too short: " + respUdsHex);
      return;
    }
    String wantResp = respUdsHex.substring(8, respUdsHex.length() - 2);
    iDtcInfoResolver.parseDtcForEps(HexString.hexToByteArray(wantResp), currentEcu, currentDtcDid);
    removeDuplicatesDtc(currentEcu);
  }

  /**
   * Later entries win, order becomes HashMap iteration order, and null entries or empty codes are
   * dropped. For example, codes [A, B, A] become two entries, the A being the third one. Lists of
   * size 0 or 1 are left as they are.
   */
  private void removeDuplicatesDtc(Ecu currentEcu) {
    if(currentEcu == null){
      return;
    }
    List<DTC> dtcList = currentEcu.getDtcList();
    if(dtcList!=null && dtcList.size()>1){
      Map<String, DTC> codeMap = new HashMap<String, DTC>();
      for(DTC dtc : dtcList){
        if(dtc==null){
          continue;
        }
        codeMap.put(dtc.getDtcCode(),dtc);
      }
      dtcList.clear();
      Set<String> codeSet = codeMap.keySet();
      for(String code : codeSet){
        if(TextUtils.isEmpty(code)){
          continue;
        }
        dtcList.add(codeMap.get(code));
      }
    }
    // Writes back the same list object, or null if the Ecu had none.
    currentEcu.setDtcList(dtcList);
  }


  public String getInternalModel() {
    return internalModel;
  }

  /**
   * A null row or blank request gives "0209". A six-character request such as "AABBCC" gives
   * "BBCC", and any other length gives "".
   */
  public String getDtcDid(TDtcDid dtcDid) {
    if (dtcDid == null) {
      return "0209";
    }
    if (TextUtils.isEmpty(dtcDid.getRequest())) {
      return "0209";
    }
    if (dtcDid.getRequest().length() != 6) {
      return "";
    }
    return dtcDid.getRequest().substring(2);
  }

  /**
   * Returns "" when no request is stored, and that empty command is still sent by the loop.
   */
  public String getDtcRequest(TDtcDid dtcDid) {
    if (dtcDid == null) {
      return "";
    }
    if (TextUtils.isEmpty(dtcDid.getRequest())) {
      return "";
    }
    return dtcDid.getRequest();
  }

  /**
   * Spaces are stripped so the prefix matches the unspaced upper-case hex from bytesToHex.
   */
  public String getDtcResponse(TDtcDid dtcDid) {
    if (dtcDid == null) {
      return "59";
    }
    if (TextUtils.isEmpty(dtcDid.getResponse())) {
      return "59";
    }
    return dtcDid.getResponse().replace(" ", "");
  }

  /**
   * Same as getDtcResponse but defaults to "54", used for K-line replies.
   */
  public String getDtcResponseForK(TDtcDid dtcDid) {
    if (dtcDid == null) {
      return "54";
    }
    if (TextUtils.isEmpty(dtcDid.getResponse())) {
      return "54";
    }
    return dtcDid.getResponse().replace(" ", "");
  }

  public DtcReadTask setDtcReadListener(DtcReadListener dtcReadListener) {
    this.dtcReadListener = dtcReadListener;
    return this;
  }

  /**
   * Any other id gives "", and every reply starts with that, so no prefix check applies.
   */
  public String getFAIDtcResponse(int resId) {
    if(resId == R.string.current_dtc){
      return "47";
    }else if(resId == R.string.history_dtc){
      return "43";
    }
    return "";
  }

  /**
   * Only dtcReadComplete is invoked in this class.
   */
  public interface DtcReadListener {
    void dtcReadComplete(List<Ecu> ecus);

    void dtcReadError(String errorText);
  }
}
