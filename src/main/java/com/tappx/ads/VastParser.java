/*
 * Parses a VAST XML string into a DOM and exposes its Error URL and its Ad elements. parse strips
 * the first <?...?> declaration and wraps the rest in a synthetic root, so input with several
 * top-level elements still forms one document. Until parse succeeds, getError returns null and
 * getAds returns an empty list.
 */
package com.tappx.ads;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastParser {
    private Document document;

    private String wrapInRoot(String raw) {
        // Removes the XML declaration, which may not appear after the wrapper's opening tag.
        String stripped = raw.replaceFirst("<\\?.*\\?>", "");

        return "<VastRootElem>" + stripped + "</VastRootElem>";
    }

    public void parse(String vastXml) throws IOException, ParserConfigurationException, SAXException {
        String wrappedXml = wrapInRoot(vastXml);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Coalescing turns CDATA sections into text merged with neighbouring text nodes.
        factory.setCoalescing(true);
        try {
            // Rejects any DOCTYPE where the parser supports this feature; otherwise parsing goes
            // ahead without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // not every parser supports this feature
        }

        DocumentBuilder builder = factory.newDocumentBuilder();

        InputSource input = new InputSource(new StringReader(wrappedXml));

        document = builder.parse(input);
    }

    public VastError getError() {
        if (document == null) return null;

        String errorUrl = XmlUtils.getNodeValue(document, "Error");
        if (TextUtils.isEmpty(errorUrl)) return null;

        return new VastError(errorUrl);
    }

    public List getAds() {
        List result = new ArrayList();

        if (document == null) return result;

        NodeList adsNodes = document.getElementsByTagName("Ad");

        for (int i = 0; i < adsNodes.getLength(); i++) {
            result.add(new VastAd(adsNodes.item(i)));
        }

        return result;
    }
}
