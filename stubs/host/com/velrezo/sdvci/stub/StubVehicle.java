// Stand-in for the vehicle behind the Basic VCI stand-in: its ECUs answer from a request/response table.
package com.velrezo.sdvci.stub;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers each ECU request from a table in the Request/Response form of res/xml/uds_test.xml
 * (each Request text paired with the Response text after it, upper-case hex, matched exactly).
 * A request that is not in the table gets no answer.
 */
public class StubVehicle {

    /** System property that points a run at another table file. */
    public static final String TABLE_PROPERTY = "vci.table";
    public static final String DEFAULT_TABLE = "src/main/res/xml/uds_test.xml";

    private final Map<String, String> table = new HashMap<>();

    public StubVehicle(String tablePath) throws IOException, XmlPullParserException {
        try (InputStream in = new FileInputStream(tablePath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String request = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Request".equals(parser.getName())) {
                    request = parser.nextText().trim();
                } else if ("Response".equals(parser.getName()) && request != null) {
                    table.put(request, parser.nextText().trim());
                }
            }
        }
    }

    /** The vehicle of the table that the vci.table property names, by default uds_test.xml. */
    public static StubVehicle fromSettings() throws IOException, XmlPullParserException {
        return new StubVehicle(System.getProperty(TABLE_PROPERTY, DEFAULT_TABLE));
    }

    /** The ECU's answer to the request, or null when the table has none. */
    public byte[] answer(byte[] request) {
        String response = table.get(hex(request));
        if (response == null) {
            return null;
        }
        byte[] bytes = new byte[response.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(response.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
