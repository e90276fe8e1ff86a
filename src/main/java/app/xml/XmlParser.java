/*
 * Builds an XmlNode tree from a string in one left-to-right scan. It keeps a stack of open
 * elements, and the top of that stack gets the text and the new children found next. Closing tags
 * pop that top without checking its name, and self-closing tags add a child that is never pushed.
 */
package app.xml;

import java.util.Vector;

/**
 * Small XML reader: elements, double-quoted attributes, self-closing tags and text. Declarations
 * ("<?..?>") and comments are skipped.
 */
public final class XmlParser {

    public final XmlNode parse(String xml) {
        XmlNode document = new XmlNode("");
        Vector open = new Vector();
        open.addElement(document);
        int pos = 0;
        while (pos < xml.length()) {
            XmlNode current = (XmlNode) open.lastElement();
            int lt = xml.indexOf('<', pos);
            if (lt < 0) {
                lt = xml.length();
            }
            if (lt > pos) {
                // Text is trimmed before it is appended, so in "<p>a <b/> c</p>" the element p
                // gets the text "ac".
                String text = xml.substring(pos, lt).trim();
                if (text.length() > 0) {
                    current.appendText(text);
                }
            }
            if (lt >= xml.length()) {
                break;
            }
            if (xml.startsWith("<!--", lt)) {
                pos = xml.indexOf("-->", lt) + 3;
            } else if (xml.startsWith("<?", lt)) {
                pos = xml.indexOf("?>", lt) + 2;
            } else if (xml.startsWith("</", lt)) {
                pos = xml.indexOf('>', lt) + 1;
                // The nameless document node stays at the bottom, so extra closing tags cannot
                // empty the stack.
                if (open.size() > 1) {
                    open.removeElementAt(open.size() - 1);
                }
            } else {
                pos = parseTag(xml, lt + 1, current, open);
            }
            // A 0 here comes from a missing '>' after "</" or after a self-closing '/', and it
            // ends the scan.
            if (pos <= 0) {
                break;
            }
        }
        return document;
    }

    /**
     * Reads a start tag from just after its '<' and returns the position after its '>'.
     */
    private int parseTag(String xml, int pos, XmlNode parent, Vector open) {
        int nameEnd = pos;
        while (nameEnd < xml.length() && " \t\r\n/>".indexOf(xml.charAt(nameEnd)) < 0) {
            nameEnd++;
        }
        XmlNode node = new XmlNode(xml.substring(pos, nameEnd));
        parent.addChild(node);
        pos = nameEnd;
        while (pos < xml.length()) {
            char c = xml.charAt(pos);
            if (c == '>') {
                open.addElement(node);
                return pos + 1;
            }
            // A self-closing tag returns without being pushed, so what follows belongs to the
            // parent.
            if (c == '/') {
                return xml.indexOf('>', pos) + 1;
            }
            int eq = xml.indexOf('=', pos);
            if (c <= ' ' || eq < 0) {
                pos++;
                continue;
            }
            int open1 = xml.indexOf('"', eq);
            int close = xml.indexOf('"', open1 + 1);
            // The key runs from pos to '=', trimmed, and the value lies between the next two
            // double quotes.
            node.setAttribute(xml.substring(pos, eq).trim(), xml.substring(open1 + 1, close));
            pos = close + 1;
        }
        return pos;
    }
}
