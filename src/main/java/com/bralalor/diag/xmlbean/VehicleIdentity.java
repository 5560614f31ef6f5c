/*
 * Maps the vehicle identity XML onto nested lists that XStream fills as implicit collections. A
 * lookup walks from series to year to model, and then to the model's ecu list. At each level, the
 * name field comes from an attribute spelled like the field. A level with no child elements gives
 * a null list, so check every getter's result before iterating over it.
 */
package com.bralalor.diag.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root of the vehicle identity XML: series, their years, the models of each year and the ECUs of
 * each model. Series, Year and Model sit directly inside their parent and carry a name attribute;
 * a model's ECUs are the ecu elements of its one ecus child.
 */
@XStreamAlias("VehicleIdentity")
public class VehicleIdentity {
    /**
     * There is no wrapper element, so the Series elements are direct children of the root.
     */
    @XStreamImplicit(itemFieldName = "Series")
    public List<Series> seriesList;

    public List<Series> getSeriesList() {
        return seriesList;
    }

    @XStreamAlias("Series")
    public static class Series {
        /**
         * Read from an attribute called name, because no alias renames it.
         */
        @XStreamAsAttribute
        public String name;
        @XStreamImplicit(itemFieldName = "Year")
        public List<Year> yearList;

        public String getName() {
            return name;
        }

        public List<Year> getYearList() {
            return yearList;
        }
    }

    /**
     * The name "/" marks the models that VIN identification searches, whatever their year.
     */
    @XStreamAlias("Year")
    public static class Year {
        @XStreamAsAttribute
        public String name;
        @XStreamImplicit(itemFieldName = "Model")
        public List<Model> modelList;

        public String getName() {
            return name;
        }

        public List<Model> getModelList() {
            return modelList;
        }
    }

    @XStreamAlias("Model")
    public static class Model {
        @XStreamAsAttribute
        public String name;
        /**
         * Unlike the other levels, ecus is a single wrapper element, so the EcuAttr list sits one
         * level deeper than the Model element.
         */
        @XStreamAlias("ecus")
        public Ecus ecus;

        public String getName() {
            return name;
        }

        public Ecus getEcus() {
            return ecus;
        }
    }

    @XStreamAlias("ecus")
    public static class Ecus {
        /**
         * Each ecu child is built by EcuAttr's converter rather than by plain field mapping.
         */
        @XStreamImplicit(itemFieldName = "ecu")
        public List<EcuAttr> ecuAttrs;

        public List<EcuAttr> getEcuAttrs() {
            return ecuAttrs;
        }
    }
}
