/*
 * Keeps high scores in a record store named scores plus the difficulty number, created if missing.
 * Callers open it, read or write, then close it. saveEntry adds one record holding a UTF string,
 * and readAllEntries joins every record's string into one buffer; this is how ScoreScreen reads
 * and replaces its list.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * ScoreStore
 */
public final class ScoreStore
{
    public RecordStore m_st;

    public final void openStore(int difficulty)
    {  
	try
	{
       	    m_st = RecordStore.openRecordStore("scores"+difficulty,true);
        }
        catch(RecordStoreException e)
	{
	    // m_st is not assigned on failure, so later calls find no open store.
	    e.printStackTrace();
	}
    }
    public final void closeStore() throws RecordStoreNotOpenException,
				   RecordStoreException
    {
        // Fails with RecordStoreNotOpenException if the store is not open.
        m_st.getName();
        m_st.closeRecordStore();
    }

    public final void clearRecords()
    {
	try
	{
	    // Deletes records one by one; any error stops the loop quietly, possibly leaving some
	    // behind.
	    RecordEnumeration e = enumerateRecords();
	    while(e.hasNextElement())
		m_st.deleteRecord(e.nextRecordId());
	}
	catch(Exception e)
	{}
    }
    
    public final void saveEntry(String entry)
    {
  	ByteArrayOutputStream bstream = new ByteArrayOutputStream();
  	DataOutputStream ostream = new DataOutputStream(bstream);
  	try
	{
	    // writeUTF stores a two-byte length before the bytes, which readUTF in readAllEntries
	    // reads back.
	    ostream.writeUTF(entry);
	    ostream.flush();
	    byte[] data = bstream.toByteArray();
	    
	    // Записать набор данных в хранилище
	    m_st.addRecord(data, 0, data.length);
	    bstream.reset();
	    ostream.close();
	}
  	catch(IOException e)
	{ 
	    e.printStackTrace();
	}
  	catch (RecordStoreException e)
	{ 
	    e.printStackTrace();
	}
    }

    private synchronized  RecordEnumeration enumerateRecords()
	throws RecordStoreNotOpenException  
    {
        // No filter or comparator, so records come back in whatever order the store keeps.
        return m_st.enumerateRecords(null, null, false);
    }

    public final StringBuffer readAllEntries()
    {
	DataInputStream m_inSt = null;
	StringBuffer text = new StringBuffer("");
	try
	{
	    RecordEnumeration recEnum = enumerateRecords();
	    byte[] recData;
	    String str;
	    
	    while (recEnum.hasNextElement())
	    {
		recData = recEnum.nextRecord();
		ByteArrayInputStream bstream = new ByteArrayInputStream(recData);
		m_inSt = new DataInputStream(bstream);  
		str = m_inSt.readUTF();
	    	text.append(str);
	    }
	}
	catch (Exception x){}
	// Any read error ends the loop and returns the text read so far, which is empty if nothing was
	// read.
	return(text);
    }
}
