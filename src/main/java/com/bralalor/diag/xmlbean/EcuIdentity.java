/*
 * XStream binding for an ecus root whose ecu children, listed with no wrapper element, become
 * EcuAttr entries in document order.
 */
package com.bralalor.diag.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("ecus")
public class EcuIdentity {
    @XStreamImplicit(itemFieldName = "ecu")
    public List<EcuAttr> ecus;

    public List<EcuAttr> getEcus() {
        return ecus;
    }

    public void setEcus(List<EcuAttr> ecus) {
        this.ecus = ecus;
    }
}
