/*
 * Contract for an inventory item: count, limit, key and text fields, writeTo and readFrom for the
 * binary record that ItemStore2 keeps, and copy.
 */
package app.ads.overlay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface StoreItem {

    public int getIndex();

    public int getCount();

    public int getLimit();

    public String getTitle();

    public int getKind();

	public String getDescription();

	public String getKey();

    public void writeTo(final DataOutputStream o)
    throws IOException;

    public void readFrom(final DataInputStream i)
    throws IOException;

	public StoreItem copy();

}
