/*
 * XStream binding for one CASE step, with its settings read from upper-case child elements on top
 * of the fields inherited from ProcEntity. Besides plain accessors, it offers getCnEnText, which
 * turns the raw TEXT value into display text through the application presenter obtained from
 * PFactory.
 */
package com.bralalor.diag.xmlbean;

import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The class alias is CASELIST even though its fields bind from CASE, NAME and other children;
 * ConfigedDid's nested CaseEntity uses the same alias.
 */
@XStreamAlias("CASELIST")
public class CaseEntity extends ProcEntity {
    @XStreamAlias("NAME")
    public String name;
    @XStreamAlias("CASE")
    public String jcase;
    @XStreamAlias("OPERATOR")
    public String operator;//判断

    /**
     * Booleans bind from element text such as true, and the field stays false when the element is
     * absent.
     */
    @XStreamAlias("RETURN")
    public boolean jreturn; //命令失败时结束处理

    @XStreamAlias("GOTO")
    public String jgoto;
    @XStreamAlias("CONTINUE")
    public boolean jcontinue;   //true表示命令失败时仍可继续执行下一步

    /**
     * Ints bind from element text, and an absent INTERVAL or RETRYCOUNT element leaves the value
     * at 0.
     */
    @XStreamAlias("INTERVAL")
    public int interval;   //本步骤执行完成需等待的时间ms
    @XStreamAlias("RETRYCOUNT")
    public int retryCount; //命令重复执行次数

    @XStreamAlias("KEY")
    public String key; //判断

    @XStreamAlias("VALUE")
    public String value; //判断

    @XStreamAlias("TEXT")
    public String text;//文字描述

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJcase() {
        return jcase;
    }

    public void setJcase(String jcase) {
        this.jcase = jcase;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isJreturn() {
        return jreturn;
    }

    public void setJreturn(boolean jreturn) {
        this.jreturn = jreturn;
    }

    public String getJgoto() {
        return jgoto;
    }

    public void setJgoto(String jgoto) {
        this.jgoto = jgoto;
    }

    public boolean isJcontinue() {
        return jcontinue;
    }

    public void setJcontinue(boolean jcontinue) {
        this.jcontinue = jcontinue;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Fetches the app presenter on every call and returns whatever getLocalValue maps the TEXT
     * value to, so nothing is cached here.
     */
    public String getCnEnText() {
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        String cnEnText = iDiagTesterAppP.getLocalValue(getText());
        return cnEnText;
    }

    /**
     * Prints only some of the fields; operator, interval and retryCount are not included.
     */
    @Override
    public String toString() {
        return "CaseEntity{" +
                "name='" + name + '\'' +
                ", jcase='" + jcase + '\'' +
                ", jreturn=" + jreturn +
                ", jgoto='" + jgoto + '\'' +
                ", jcontinue=" + jcontinue +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
