/*
 * Holds one STEP element of a diagnostic procedure read from XML, with each public field annotated
 * with the XStream alias of the child element it is filled from. Most members are plain storage
 * with bean-style getters and setters that pass values through unchanged. Two methods build
 * request strings from sid and did. getRequestCMD joins them as they are, and get27KeyReqCMD,
 * accepted only when sid is "27", rebuilds the command with did raised by one in hexadecimal.
 * getCnEnText hands text to a presenter fetched from PFactory for a localized value, and toString
 * dumps most fields for logging.
 */
package com.bralalor.diag.xmlbean;

import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.bralalor.diag.exception.DiagException;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream matches elements named STEP to this class once its annotations are processed, and XML
 * element names are case-sensitive, so the source must use this exact spelling.
 */
@XStreamAlias("STEP")
public class Step extends ProcEntity{

    // 休眠
    @XStreamAlias("SLEEP")
    public int sleep;
    // OK Action
    @XStreamAlias("O-KEY")
    public String oKey;
    /**
     * Read from the IN-KEY element; like every String field here it has no initializer, so it
     * stays null when the element is absent.
     */
    @XStreamAlias("IN-KEY")
    public String inKey;
    /**
     * STEP-TYPE uses a hyphen while the STEP_SUB_TYPE alias below uses underscores, so the XML
     * must spell each name exactly as written here.
     */
    @XStreamAlias("STEP-TYPE")
    public String stepType;
    @XStreamAlias("STEP_SUB_TYPE")
    public String stepSubType;
    /**
     * Also the value that getCnEnText passes to the presenter to obtain the localized string.
     */
    @XStreamAlias("TEXT")
    public String text;

    // 否定消息
    @XStreamAlias("NEG-MESSAGE")
    public String negMessage;

    // 注册检查
    @XStreamAlias("REG-CHECK")
    public String regCheck;
    // 异常退出
    @XStreamAlias("EXCEPTION-EXIT")
    public String exceptionExit;
    @XStreamAlias("ECU-OVERRIDE")
    public String ecuOverride;

    /**
     * Stored as text rather than as a boolean, so whatever values count as enabled are decided by
     * the code that reads it.
     */
    @XStreamAlias("FUNCTIONAL-ADDRESS-ENABLE")
    public String functionalAddressEnable;

    // 设置值
    @XStreamAlias("SET-VALUE")
    public String setValue;

    // 获取值
    @XStreamAlias("GET-VALUE")
    public String getValue;

    // APPEND VALUE
    @XStreamAlias("APPEND-VALUE")
    public String appendValue;

    @XStreamAlias("PARA-TYPE")
    public String paraType;

    /**
     * Hex text that both request builders put first; get27KeyReqCMD compares it to "27" with
     * equals, so a value with a prefix or surrounding spaces does not match.
     */
    @XStreamAlias("SID")
    public String sid;

    /**
     * Hex text appended after sid; get27KeyReqCMD also parses it as a base-16 number, so there it
     * must hold only hex digits.
     */
    @XStreamAlias("DID")
    public String did;

    // 正向响应
    @XStreamAlias("POS-RESPONSE")
    public String posResponse;

    // 否定响应
    @XStreamAlias("NEG-RESPONSE")
    public String negResponse;

    /**
     * Numeric elements such as POSITION and SIZE land in int fields, so an absent element leaves
     * 0, which cannot be told apart from an explicit 0 in the XML.
     */
    @XStreamAlias("POSITION")
    public int position;

    @XStreamAlias("SIZE")
    public int size;
    /**
     * MASK and OFFSET are kept as text, unlike the int POSITION and SIZE, so any numeric reading
     * of them happens in the code that consumes the step.
     */
    @XStreamAlias("MASK")
    public String mask;
    @XStreamAlias("OFFSET")
    public String offset;
    @XStreamAlias("WID")
    public String wid;
    @XStreamAlias("RID")
    public String rid;

    // 计数
    @XStreamAlias("COUNT")
    public int count;

    // 功能键
    @XStreamAlias("F-KEY")
    public String fkey;

    // T Goto
    @XStreamAlias("T-GOTO")
    public int tGoto;

    // F Goto
    @XStreamAlias("F-GOTO")
    public int fGoto;

    // 因子
    @XStreamAlias("FACTOR")
    public String factor;
    // 值1
    @XStreamAlias("VALUE1")
    public String value1;

    // 值2
    @XStreamAlias("VALUE2")
    public String value2;

    // CODE VALUE
    @XStreamAlias("CODED-VALUE")
    public String codedValue;

    // 忽略列表
    @XStreamAlias("IGNORE-LIST")
    public String ignoreList;

    // 操作
    @XStreamAlias("OPERATION")
    public String operation;

    @XStreamAlias("PARA")
    public String para;

    // 目标值
    @XStreamAlias("TARGET-VALUE")
    public String targetValue;

    @XStreamAlias("COMPU-METHOD")
    public String compuMethod;

    @XStreamAlias("CONVERSION")
    public String conversion;

    /**
     * 超时时间
     */
    @XStreamAlias("TIME-OUT")
    public int timeOut;

    /**
     * 循环次数
     */
    @XStreamAlias("CIRCLE-COUNT")
    public int circleCount;

    /**
     * 字节长度
     */
    @XStreamAlias("LENGTH")
    public int length;


    @XStreamAlias("FUNCTIONAL-ADDRESS")
    public String functionalAddress;

    /**
     * This alias also uses underscores rather than hyphens, and toString leaves this field out.
     */
    @XStreamAlias("NO_CARE_RESULT")
    public String noCareResult;

    @XStreamAlias("MID-REF")
    public String midRef;

    @XStreamAlias("ID-REF")
    public String idRef;

    /**
     * The CASELIST element is read into the CaseListBean type nested inside RoutineXmlBean rather
     * than into a plain string.
     */
    @XStreamAlias("CASELIST")
    public RoutineXmlBean.CaseListBean caseListBean;

    /**
     * The four NO-CARE elements below differ only in name, are each stored verbatim, and none of
     * them appears in toString.
     */
    @XStreamAlias("NO-CARE-RESPONSE")
    public String noCareResponse;

    @XStreamAlias("NO-CARE-RESPONSE2")
    public String noCareResponse2;

    @XStreamAlias("NO-CARE-NO-RESPONSE")
    public String noCareNoResponse;

    @XStreamAlias("NO-RESPONSE-NO-CARE")
    public String noResponseNoCare;

    /**
     * Joins sid and did with no separator, padding or hex check, e.g. sid "22" and did "F190" give
     * "22F190". TextUtils.isEmpty treats both null and "" as empty, so a missing part raises
     * DiagException before any concatenation happens.
     */
    public String getRequestCMD() throws DiagException {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(did)) {
            throw new DiagException("sid or did is null exception,please check data source.");
        } else {
            return sid + did;
        }
    }

    /**
     * Checks run in order: first that sid and did are both non-empty, then that sid is exactly
     * "27", and each failure raises DiagException. A did that is not valid hex escapes as a
     * NumberFormatException from Integer.parseInt instead of a DiagException.
     */
    public String get27KeyReqCMD() throws DiagException {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(did)) {
            throw new DiagException("sid or did is null exception,please check data source.");
        } else {
            if ("27".equals(sid)) {
                // key request uses the seed sub-function + 1
                int st = Integer.parseInt(did, 16);
                // Example: did "05" parses to 5 and becomes 6, and Integer.toHexString then yields
                // "6" with no leading zero, while did "FF" yields "100" with three digits. The
                // width of the returned string therefore rests on what HexString.fixWithZeroInHigh
                // does with its width argument 2.
                st += 1;
                return sid + HexString.fixWithZeroInHigh(2, Integer.toHexString(st).toUpperCase());
            } else {
                throw new DiagException("is not 27 service.");
            }
        }
    }

    /**
     * The accessors below read and write the public fields with no checks or conversion, so
     * assigning a field directly and calling its setter have the same effect.
     */
    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public String getoKey() {
        return oKey;
    }

    public void setoKey(String oKey) {
        this.oKey = oKey;
    }

    public String getInKey() {
        return inKey;
    }

    public void setInKey(String inKey) {
        this.inKey = inKey;
    }

    public String getStepType() {
        return stepType;
    }

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    public String getStepSubType() {
        return stepSubType;
    }

    public void setStepSubType(String stepSubType) {
        this.stepSubType = stepSubType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNegMessage() {
        return negMessage;
    }

    public void setNegMessage(String negMessage) {
        this.negMessage = negMessage;
    }

    public String getRegCheck() {
        return regCheck;
    }

    public void setRegCheck(String regCheck) {
        this.regCheck = regCheck;
    }

    public String getExceptionExit() {
        return exceptionExit;
    }

    public void setExceptionExit(String exceptionExit) {
        this.exceptionExit = exceptionExit;
    }

    public String getEcuOverride() {
        return ecuOverride;
    }

    public void setEcuOverride(String ecuOverride) {
        this.ecuOverride = ecuOverride;
    }

    public String getFunctionalAddressEnable() {
        return functionalAddressEnable;
    }

    public void setFunctionalAddressEnable(String functionalAddressEnable) {
        this.functionalAddressEnable = functionalAddressEnable;
    }

    public String getSetValue() {
        return setValue;
    }

    public void setSetValue(String setValue) {
        this.setValue = setValue;
    }

    public String getGetValue() {
        return getValue;
    }

    public void setGetValue(String getValue) {
        this.getValue = getValue;
    }

    public String getAppendValue() {
        return appendValue;
    }

    public void setAppendValue(String appendValue) {
        this.appendValue = appendValue;
    }

    public String getParaType() {
        return paraType;
    }

    public void setParaType(String paraType) {
        this.paraType = paraType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPosResponse() {
        return posResponse;
    }

    public void setPosResponse(String posResponse) {
        this.posResponse = posResponse;
    }

    public String getNegResponse() {
        return negResponse;
    }

    public void setNegResponse(String negResponse) {
        this.negResponse = negResponse;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFkey() {
        return fkey;
    }

    public void setFkey(String fkey) {
        this.fkey = fkey;
    }

    /**
     * These names keep the lower-case letter after get and set (as also in getoKey), so callers
     * must use these exact spellings.
     */
    public int gettGoto() {
        return tGoto;
    }

    public void settGoto(int tGoto) {
        this.tGoto = tGoto;
    }

    public int getfGoto() {
        return fGoto;
    }

    public void setfGoto(int fGoto) {
        this.fGoto = fGoto;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getCodedValue() {
        return codedValue;
    }

    public void setCodedValue(String codedValue) {
        this.codedValue = codedValue;
    }

    public String getIgnoreList() {
        return ignoreList;
    }

    public void setIgnoreList(String ignoreList) {
        this.ignoreList = ignoreList;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public String getCompuMethod() {
        return compuMethod;
    }

    public void setCompuMethod(String compuMethod) {
        this.compuMethod = compuMethod;
    }

    public String getConversion() {
        return conversion;
    }

    public void setConversion(String conversion) {
        this.conversion = conversion;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getFunctionalAddress() {
        return functionalAddress;
    }

    public void setFunctionalAddress(String functionalAddress) {
        this.functionalAddress = functionalAddress;
    }

    public String getNoCareResponse() {
        return noCareResponse;
    }

    public void setNoCareResponse(String noCareResponse) {
        this.noCareResponse = noCareResponse;
    }

    public String getNoCareResponse2() {
        return noCareResponse2;
    }

    public void setNoCareResponse2(String noCareResponse2) {
        this.noCareResponse2 = noCareResponse2;
    }

    public String getNoCareNoResponse() {
        return noCareNoResponse;
    }

    public void setNoCareNoResponse(String noCareNoResponse) {
        this.noCareNoResponse = noCareNoResponse;
    }

    public String getNoResponseNoCare() {
        return noResponseNoCare;
    }

    public void setNoResponseNoCare(String noResponseNoCare) {
        this.noResponseNoCare = noResponseNoCare;
    }

    public String getNoCareResult() {
        return noCareResult;
    }

    public void setNoCareResult(String noCareResult) {
        this.noCareResult = noCareResult;
    }

    public String getMidRef() {
        return midRef;
    }

    public void setMidRef(String midRef) {
        this.midRef = midRef;
    }

    public String getIdRef() {
        return idRef;
    }

    public void setIdRef(String idRef) {
        this.idRef = idRef;
    }

    public RoutineXmlBean.CaseListBean getCaseListBean() {
        return caseListBean;
    }

    public void setCaseListBean(RoutineXmlBean.CaseListBean caseListBean) {
        this.caseListBean = caseListBean;
    }

    public String getCnEnText() {
        // Looks up the presenter by the class name of DiagTesterAppP with the flag true and casts
        // it to IDiagTesterAppP; the cast throws ClassCastException if the factory returns an
        // object of another type.
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        // The value comes through getText, so a null text is handed to getLocalValue unchanged.
        return iDiagTesterAppP.getLocalValue(getText());
    }

    @Override
    public String toString() {
        // Lists fields in declaration order but omits stepSubType, appendValue, offset, factor,
        // noCareResult and the four NO-CARE fields. caseListBean is printed through string
        // concatenation, so a null bean shows as null.
        return "Step{" +
                "sleep=" + sleep +
                ", oKey='" + oKey + '\'' +
                ", inKey='" + inKey + '\'' +
                ", stepType='" + stepType + '\'' +
                ", text='" + text + '\'' +
                ", negMessage='" + negMessage + '\'' +
                ", regCheck='" + regCheck + '\'' +
                ", exceptionExit='" + exceptionExit + '\'' +
                ", ecuOverride='" + ecuOverride + '\'' +
                ", functionalAddressEnable='" + functionalAddressEnable + '\'' +
                ", setValue='" + setValue + '\'' +
                ", getValue='" + getValue + '\'' +
                ", paraType='" + paraType + '\'' +
                ", sid='" + sid + '\'' +
                ", did='" + did + '\'' +
                ", posResponse='" + posResponse + '\'' +
                ", negResponse='" + negResponse + '\'' +
                ", position=" + position +
                ", size=" + size +
                ", mask='" + mask + '\'' +
                ", wid='" + wid + '\'' +
                ", rid='" + rid + '\'' +
                ", count=" + count +
                ", fkey='" + fkey + '\'' +
                ", tGoto=" + tGoto +
                ", fGoto=" + fGoto +
                ", value1='" + value1 + '\'' +
                ", value2='" + value2 + '\'' +
                ", codedValue='" + codedValue + '\'' +
                ", ignoreList='" + ignoreList + '\'' +
                ", operation='" + operation + '\'' +
                ", para='" + para + '\'' +
                ", targetValue='" + targetValue + '\'' +
                ", compuMethod='" + compuMethod + '\'' +
                ", conversion='" + conversion + '\'' +
                ", timeOut=" + timeOut +
                ", circleCount=" + circleCount +
                ", length=" + length +
                ", functionalAddress='" + functionalAddress + '\'' +
                ", midRef='" + midRef + '\'' +
                ", idRef='" + idRef + '\'' +
                ", caseListBean=" + caseListBean +
                '}';
    }
}
