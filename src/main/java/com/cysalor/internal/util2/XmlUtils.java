package com.cysalor.internal.util2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Library of functions to operate with XML and JSON objects
 */
public final class XmlUtils {
    /**
     * Get the text of the first element with the given name.
     *
     * @param document XML document.
     * @param elemName Element name.
     *
     * @return Element text or null.
     */
    @Nullable
    public static String getElementText(@NonNull Element document, @NonNull String elemName) {
        // item(0) is null when no element matches, and getNodeText then returns null; the search
        // covers all descendants.
        return getNodeText(document.getElementsByTagName(elemName).item(0));
    }

    /**
     * Get attribute value from any node.
     *
     * @param node          Node
     * @param attributeName Attribute name.
     *
     * @return Attribute value.
     */
    @Nullable
    public static String getAttribute(@Nullable Node node, String attributeName) {
        String value = null;
        if (node != null) {
            // getAttributes() is null for non-element nodes, so node must be an Element.
            Node attribute = node.getAttributes().getNamedItem(attributeName);
            if (attribute != null)
                value = attribute.getNodeValue();
        }
        return value;
    }

    /**
     * Concatenates the trimmed text of all direct children, skipping blank ones, e.g. " a ", "\n",
     * "b" gives "ab". Returns null for a null node or when no child has text. Every child must be
     * CharacterData; a nested element throws ClassCastException.
     */
    @Nullable
    public static String getNodeText(@Nullable Node node) {
        String text = null;
        if (null == node) return null;
        NodeList child = node.getChildNodes();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < child.getLength(); i++) {
            String txt = ((CharacterData) child.item(i)).getData().trim();
            if (txt.length() != 0) {
                result.append(txt);
                // Updated only after a non-blank append, so text stays null until real text is
                // seen.
                text = result.toString();
            }
        }
        return text;
    }

    /**
     * Find first child element which has specified attribute name and value.
     *
     * @param parent        Parent element.
     * @param attributeName Attribute name.
     * @param attributeVal  Attribute value.
     *
     * @return Element or null.
     */
    @Nullable
    public static Element findChildByAttribute(@NonNull Element parent,
                                               @NonNull String attributeName,
                                               @NonNull String attributeVal) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text and comment children have null attributes and are skipped, so the cast below
            // only meets elements.
            NamedNodeMap attrs = nodes.item(i).getAttributes();
            if (null != attrs) {
                Node typeItem = attrs.getNamedItem(attributeName);
                if (typeItem != null && attributeVal.equals(typeItem.getNodeValue()))
                    return (Element) nodes.item(i);
            }
        }
        return null;
    }

    /**
     * Convert JSONArray to String[] array.
     *
     * @param arr JSONArray.
     * @return String array.
     */
    @NonNull
    public static String[] toStringArray(@Nullable JSONArray arr) {
        // A null array gives an empty array rather than null.
        if (arr == null) {
            return new String[0];
        }
        try {
            String arrStr[] = new String[arr.length()];
            for (int i = 0; i < arr.length(); ++i) {
                arrStr[i] = arr.getString(i);
            }
            return arrStr;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    /**
     * Returns null when no descendant matches, but an empty list when matches exist and none has
     * text.
     */
    @Nullable
    public static List<String> getElementTextList(@NonNull Element element, @NonNull String tagName) {
        List<String> texts = null;
        NodeList nodes = element.getElementsByTagName(tagName);
        if (nodes.getLength() == 0) return null;
        texts = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); ++i) {
            String text = getNodeText(nodes.item(i));
            if (text != null) {
                texts.add(text);
            }
        }
        return texts;
    }
}
