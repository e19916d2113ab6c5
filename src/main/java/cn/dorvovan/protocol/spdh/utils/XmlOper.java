package cn.dorvovan.protocol.spdh.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * DOM helpers for the FID config.
 */
public class XmlOper {

    /**
     * The child elements of parent with that tag name, in document order; none gives an empty
     * array.
     */
    public static Element[] getElementsByName(Element parent, String tagName) {
        List<Element> found = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName())) {
                found.add((Element) n);
            }
        }
        return found.toArray(new Element[0]);
    }
}
