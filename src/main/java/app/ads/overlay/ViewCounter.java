/*
 * Keeps a running count in one record, named AppContext.recordPrefix plus "_lc_vc" and stored as a
 * single int. loadCount reads it back and always reports true. addCount adds to the count and
 * rewrites the record at once.
 */
package app.ads.overlay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ViewCounter {

    private int count;

	public final boolean loadCount(){
        readCount();
        return true;
    }

    public final void addCount(int v){
        count += v;
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            try{
                // Write failures are ignored, and the in-memory total still includes v.
                o.writeInt(count);
                AppContext.writeRecord(AppContext.recordPrefix+"_lc_vc", bo.toByteArray()); 
            }catch(Exception x){
            }
        }
    }

    private boolean readCount(){
        byte[] record;
        // With no record, or one too short to read, count keeps its current value.
        if( (record = AppContext.readRecord(""+AppContext.recordPrefix+"_lc_vc")) != null ){
            ByteArrayInputStream bi = new ByteArrayInputStream(record);
            DataInputStream i = new DataInputStream(bi);
            try{
                count = i.readInt();
                return true;
            }catch(Exception x){
            	return false;
            }
        }
        return false;
    }

}
