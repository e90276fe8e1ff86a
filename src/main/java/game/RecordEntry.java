/*
 * Holds one store item as a set of strings, five ints and a table of string attributes, which is
 * shared with the catalog that owns it. writeTo and readFrom stream the fields in one fixed order,
 * so data written by one can be read back by the other. copy builds an independent entry tied to
 * the same catalog. Several getters return a field other than the one their name suggests.
 */
package game;

import app.ads.overlay.StoreItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class RecordEntry implements StoreItem
{

    private String label;
    private String description;
    private String uri;
    private int type;
    private int flags;
    protected int version;
    private int count;
    private String key;
    private String hint;
    private Hashtable attributes;
    /**
     * Passed unchanged to every copy, so a copy belongs to the same catalog as its source.
     */
    private final ProductCatalog store;

    /**
     * Constructs a default StoreItem.
     */
    public RecordEntry(ProductCatalog store)
    {
        this.store = store;
        attributes = new Hashtable();
    }

    /**
     * Constructs a StoreItem with the given key, description, label, URI and hint.
     * The numeric arguments are ignored; type, version, flags and count get fixed values.
     */
    public RecordEntry(ProductCatalog store, int requestedType, String key, String description, String label, int requestedVersion, int requestedFlags, int requestedCount, String uri, String hint)
    {
        this.store = store;
        attributes = new Hashtable();
        type = 2;
        this.key = key;
        this.description = description;
        this.label = label;
        version = 1;
        flags = 1;
        count = 0;
        this.hint = hint;
        this.uri = uri;
    }

    /**
     * Get the label field.
     */
    public final String getDescription()
    {
        return label;
    }

    /**
     * Get the URI field.
     */
    public final String getTitle()
    {
        return uri;
    }

    /**
     * Get the flags field.
     */
    public final int getLimit()
    {
        return flags;
    }

    /**
     * Get the version field.
     */
    public final int getCount()
    {
        return version;
    }

    /**
     * Get the count field.
     */
    public final int getKind()
    {
        return count;
    }

    /**
     * Get the type of the StoreItem.
     */
    public final int getIndex()
    {
        return type;
    }

    /**
     * Get the key field.
     */
    public final String getKey()
    {
        return key;
    }

    /**
     * Write the StoreItem.
     */
    public final void writeTo(DataOutputStream w)
        throws IOException
    {
        w.writeInt(type);
        // Null strings are written as empty strings, so after a readFrom round trip they come back
        // as "" rather than null.
        w.writeUTF(key == null ? "" : key);
        w.writeUTF(description == null ? "" : description);
        w.writeUTF(label == null ? "" : label);
        w.writeInt(version);
        w.writeInt(flags);
        w.writeInt(count);
        w.writeUTF(hint == null ? "" : hint);
        w.writeUTF(uri == null ? "" : uri);
        // The pair count is written first so readFrom knows how many name/value pairs follow, even
        // when the count is zero.
        w.writeInt(attributes.size());
        if(attributes.size() > 0)
        {
            Enumeration keys = attributes.keys();
            Enumeration elements = attributes.elements();
            // The loop advances both enumerations together and relies on them yielding keys and
            // values in matching order, so each name is written next to its own value.
            while(keys.hasMoreElements()) 
            {
                // A non-String key or value would throw ClassCastException here.
                w.writeUTF((String)keys.nextElement());
                w.writeUTF((String)elements.nextElement());
            }
        }
    }

    /**
     * Read the StoreItem
     */
    public final void readFrom(DataInputStream r)
        throws IOException
    {
        // Fields must be read in exactly the order writeTo writes them, or every later field is
        // misread.
        type = r.readInt();
        key = r.readUTF();
        description = r.readUTF();
        label = r.readUTF();
        version = r.readInt();
        flags = r.readInt();
        count = r.readInt();
        hint = r.readUTF();
        uri = r.readUTF();
        // Clearing first means the attributes end up exactly as streamed, with no leftover entries
        // from before; a repeated name keeps its last value.
        attributes.clear();
        int size = r.readInt();
        for(int i = 0; i < size; i++) 
        {
            String name = r.readUTF();
            String value = r.readUTF();
            attributes.put(name, value);
        }
    }

    /**
     * Create a copy of the Store item
     */
    public final StoreItem copy()
    {
        RecordEntry copy;
        (copy = new RecordEntry(this.store)).label = label;
        copy.hint = hint;
        copy.uri = uri;
        copy.flags = flags;
        copy.version = version;
        copy.count = count;
        copy.description = description;
        copy.type = type;
        copy.key = key;
        attributes.size();
        if(attributes.size() > 0)
        {
            Enumeration keys = attributes.keys();
            Enumeration elements = attributes.elements();
            while(keys.hasMoreElements()) 
            {
                String name = (String)keys.nextElement();
                String value = (String)elements.nextElement();
                copy.attributes.put(name, value);
            }
        }
        return copy;
    }

}
