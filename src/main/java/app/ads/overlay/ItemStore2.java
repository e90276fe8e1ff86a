/*
 * Keeps a list of StoreItem objects and persists it as one record named by AppContext.recordPrefix
 * plus "_lc_inv". saveItems writes an int count followed by each item's own writeTo bytes.
 * loadItems reads the same layout back and relies on createItem to supply blank items to fill.
 * Subclasses provide item listing, creation and count handling through the protected hooks.
 */
package app.ads.overlay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemStore2 {
    
    Vector items = new Vector();

    /**
     * Only the exact key "sys.lc.vg" triggers a load. The result reports that the key matched, not
     * whether the record was read.
     */
    public final boolean loadFromKey(String k){
        if( k.compareTo("sys.lc.vg") == 0 ){
            loadItems();
            return true;
        }
        return false;
    }

    protected StoreItem[] listItems(){
        return null; 
    }

    protected StoreItem createItem(){
        return null;
    }

    protected void onCountChanged(StoreItem item, int count){
    }

    public final StoreItem[] getItems(){
        return listItems();
    }

    /**
     * Finds the first stored item with the same key and passes its count plus the delta to
     * onCountChanged, e.g. stored 3 and count -1 gives 2. The stored item itself is not changed
     * here, and no match does nothing.
     */
    public final void adjustCount(StoreItem item, int count){
        for( int index = 0; index < items.size(); index++ ){
            StoreItem x;
            if( ((x = (StoreItem) items.elementAt(index)) != null) && 
            (x.getKey().compareTo(item.getKey()) == 0) ){
                  onCountChanged(x, x.getCount()+count);
                  break;
            }
        }
    }

    public final void saveItems(){
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            try{
                writeItems(o);
                AppContext.writeRecord(AppContext.recordPrefix+"_lc_inv", bo.toByteArray()); 
            }catch(Exception x){
            }
        }
    }
    
    private boolean loadItems(){
        byte[] record;
        if( (record = AppContext.readRecord(""+AppContext.recordPrefix+"_lc_inv")) != null ){
            ByteArrayInputStream bi = new ByteArrayInputStream(record);
            DataInputStream i = new DataInputStream(bi);
            try{
                readItems(i);
                return true;
            }catch(Exception x){
            	return false;
            }
        }
        return false;
    }

    private void writeItems(final DataOutputStream o)
    throws IOException {
        final int n = (items != null) ? items.size() : 0;
        o.writeInt(n);
        // The layout is an int count and then the items in list order, and readItems must consume
        // exactly this layout.
        if( n > 0 ) for(int index=0;index<n;index++){
            ((StoreItem)items.elementAt(index)).writeTo(o);
        }
    }

    private void readItems(final DataInputStream i)
    throws IOException {
        final int n;
        // The list is cleared before reading, so a read that fails partway leaves only the items
        // read so far.
        items.removeAllElements();
        if( (n = i.readInt()) > 0 )
            for(int index=0;index<n;index++){
                StoreItem item;
                (item = createItem()).readFrom(i);
                items.addElement(item);
            }
    }

}
