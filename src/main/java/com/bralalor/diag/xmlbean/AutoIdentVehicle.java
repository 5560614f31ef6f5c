/*
 * XStream binding for an AutoIdent XML document with three sibling sections, model, configration
 * and eolDate, each read into its own nested class. All three sections share one shape: a name
 * attribute and a Position child that holds start and length attributes plus any number of Code
 * entries. Fields are public and the getters only return them, so the object tree is read exactly
 * as parsed. The toString methods nest, so one call on the root prints the whole tree.
 */
package com.bralalor.diag.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("AutoIdent")
public class AutoIdentVehicle {
    /**
     * Element names come from these field names, so the XML must spell configration exactly this
     * way to be bound.
     */
    public Model model;
    public Configration configration;
    public EolDate eolDate;

    public AutoIdentVehicle() {
    }

    public Model getModel() {
        return model;
    }

    public Configration getConfigration() {
        return configration;
    }

    public EolDate getEolDate() {
        return eolDate;
    }

    @Override
    public String toString() {
        return "AutoIdentVehicle{" +
                "model=" + model +
                ", configration=" + configration +
                ", eolDate=" + eolDate +
                '}';
    }

    /**
     * Holds the name attribute of the model section and its Position; Configration and EolDate
     * below repeat this layout field for field.
     */
    @XStreamAlias("model")
    public static class Model {
        @XStreamAsAttribute
        public String name;
        /**
         * The child element is the capitalised Position, unlike the lowercase section names; the
         * same alias is repeated in Configration and EolDate.
         */
        @XStreamAlias("Position")
        public Position position;

        public String getName() {
            return name;
        }

        public Position getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "Model{" +
                    "name='" + name + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

    @XStreamAlias("configration")
    public static class Configration {
        @XStreamAsAttribute
        public String name;
        @XStreamAlias("Position")
        public Position position;

        public String getName() {
            return name;
        }

        public Position getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "Configration{" +
                    "name='" + name + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

    @XStreamAlias("eolDate")
    public static class EolDate {
        @XStreamAsAttribute
        public String name;
        @XStreamAlias("Position")
        public Position position;

        public String getName() {
            return name;
        }

        public Position getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "EolDate{" +
                    "name='" + name + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * Example: <Position start="3" length="2"> containing two Code elements yields start 3, length
     * 2 and a two-item codeList.
     */
    @XStreamAlias("Position")
    public static class Position {
        @XStreamAsAttribute
        public int start;
        @XStreamAsAttribute
        public int length;
        /**
         * Implicit means the Code elements sit directly inside Position, with no wrapper list
         * element.
         */
        @XStreamImplicit(itemFieldName = "Code")
        public List<Code> codeList;

        public int getStart() {
            return start;
        }

        public int getLength() {
            return length;
        }

        public List<Code> getCodeList() {
            return codeList;
        }

        @Override
        public String toString() {
            return "Position{" +
                    "start=" + start +
                    ", length=" + length +
                    ", codeList=" + codeList +
                    '}';
        }
    }

    /**
     * Each Code carries only attributes, all kept as strings, and has no text content.
     */
    @XStreamAlias("Code")
    public static class Code {
        @XStreamAsAttribute
        public String rangecode;
        @XStreamAsAttribute
        public String name;
        @XStreamAsAttribute
        public String dispname;

        public String getRangecode() {
            return rangecode;
        }

        public String getName() {
            return name;
        }

        public String getDispname() {
            return dispname;
        }

        @Override
        public String toString() {
            return "Code{" +
                    "rangecode='" + rangecode + '\'' +
                    ", name='" + name + '\'' +
                    ", dispname='" + dispname + '\'' +
                    '}';
        }
    }
}
