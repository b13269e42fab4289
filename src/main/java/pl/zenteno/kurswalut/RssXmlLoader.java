package pl.zenteno.kurswalut;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads the bank's feeds and reads values out of them.
 */
public class RssXmlLoader {
    private static final String TAG = AppLog.tagOf(RssXmlLoader.class);

    /**
     * The body of url decoded with charset, or null when it can't be fetched.
     */
    public String loadXml(String url, String charset) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.warn(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "loadXml " + url, e);
            return null;
        }
    }

    /**
     * The DOM of xml, or null when it isn't well-formed.
     */
    public Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            AppLog.error(TAG, "parseXml", e);
            return null;
        }
    }

    /**
     * Text of the first tag element under element, or null when there is none.
     */
    public String getTagValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * The attribute of the first tag element under element, or null when there is none.
     */
    public String getAttributeValue(Element element, String tag, String attribute) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : ((Element) nodes.item(0)).getAttribute(attribute);
    }
}
