package app.xml;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of a parsed document. The parser's document node has no name, and its only child
 * is the top element.
 */
public final class XmlNode {

    private final String name;
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();
    private String text = "";

    public XmlNode(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public final void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public final String getText() {
        return text;
    }

    public final void appendText(String s) {
        text += s;
    }

    public final void addChild(XmlNode child) {
        children.addElement(child);
    }

    /**
     * Follows path, child names split at '/'. indices[k] is the 1-based position among the
     * children named like the k-th part. Null when any step is missing.
     */
    public final XmlNode find(String path, int[] indices) {
        XmlNode node = this;
        int start = 0;
        for (int level = 0; node != null; level++) {
            int end = path.indexOf('/', start);
            String part = end < 0 ? path.substring(start) : path.substring(start, end);
            node = node.child(part, indices[level]);
            if (end < 0) {
                return node;
            }
            start = end + 1;
        }
        return null;
    }

    private XmlNode child(String childName, int position) {
        for (int i = 0; i < children.size(); i++) {
            XmlNode c = (XmlNode) children.elementAt(i);
            if (c.name.equals(childName) && --position == 0) {
                return c;
            }
        }
        return null;
    }
}
