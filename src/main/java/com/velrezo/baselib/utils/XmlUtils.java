package com.velrezo.baselib.utils;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Each call builds a new XStream, so no aliases or permissions carry over between calls.
 */
public class XmlUtils {
    /**
     * This method allows to parse an XML from the assets folder to an object
     *
     * @param context the parent context it can be an activity or a service
     * @param parsingClass the class to which we will create an instance
     * @param assetXMLName the file path (and name) in the assets folder
     * @param <T> Generic Type
     * @return an object from the parsingClass
     */
    public static <T> T parseFromXml(Context context, Class<T> parsingClass, String assetXMLName) throws IOException {
        XStream xstream = new XStream();
        allowTypesOf(xstream, parsingClass);
        xstream.processAnnotations(parsingClass);
        // Elements with no matching field are skipped here. The stream variant does not do this,
        // so unmapped elements raise an exception there.
        xstream.ignoreUnknownElements();
        T object = (T) xstream.fromXML(context.getAssets().open(assetXMLName));

        return object;
    }

    /**
     * This method allows to parse an XML from an input stream to an object
     *
     * @param parsingClass the class to which we will create an instance
     * @param inputStream the input stream
     * @param <T> Generic Type
     * @return an object from the parsingClass
     */
    public static <T> T parseFromXml(Class<T> parsingClass, InputStream inputStream) {
        XStream xstream = new XStream();
        // Permissions must be in place before fromXML runs.
        allowTypesOf(xstream, parsingClass);
        xstream.processAnnotations(parsingClass);
        T object = (T) xstream.fromXML(inputStream);

        return object;
    }

    /**
     * NONE first drops every earlier permission. After that only nulls, primitives, arrays,
     * String, collections, maps, parsingClass and its subtypes, and classes in its package or
     * subpackages can be read. Any other type in the XML raises an exception.
     */
    private static void allowTypesOf(XStream xstream, Class<?> parsingClass) {
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[]{String.class});
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypeHierarchy(parsingClass);
        Package pkg = parsingClass.getPackage();
        // Classes in the default package have no package, and only their own hierarchy is then
        // allowed.
        if (pkg != null) {
            xstream.allowTypesByWildcard(new String[]{pkg.getName() + ".**"});
        }
    }

    /**
     * This method is used to return an XML representation of the class containing the class
     * modifier annotations
     *
     * @param object the input object
     * @return A XML representation of the object
     */
    public static String toXml(Object object) {
        XStream xstream = new XStream();
        // Annotations are processed so the output uses the same aliases the parse methods expect.
        // A null object throws NullPointerException.
        xstream.processAnnotations(object.getClass());
        String xml = xstream.toXML(object);

        return xml;
    }
}
