/*
 * Holds the dictionary as a flat list in document order. With no SnsDictionInfo elements the list
 * is null, so check it before scanning.
 */
package com.bralalor.diag.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root of the translation dictionary XML: each SnsDictionInfo pairs an English text (the lookup
 * key) with its Chinese text.
 */
@XStreamAlias("VelrezoDiagDic")
public class VelrezoDiagDic {
    @XStreamImplicit(itemFieldName = "SnsDictionInfo")
    public List<SnsDictionInfo> snsDictionInfoList;

    public List<SnsDictionInfo> getSnsDictionInfoList() {
        return snsDictionInfoList;
    }

    @XStreamAlias("SnsDictionInfo")
    public static class SnsDictionInfo {
        /**
         * chText has no getter and is reached through the public field. An entry without a ChText
         * child leaves it null.
         */
        @XStreamAlias("ChText")
        public String chText;
        @XStreamAlias("EnText")
        public String enText;

        public String getEnText() {
            return enText;
        }
    }
}
