/*
 * Keeps one serialized blob in a named RMS record store. Saving goes beginWrite, then write calls
 * into an in-memory buffer, then save, which replaces the store's content with that single record;
 * loading goes load, then read calls in the same order and types as were written. close drops the
 * streams and the loaded bytes.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStream
{
	private String storeName = null;
	private DataInputStream input;
	private DataOutputStream output;
	private ByteArrayOutputStream buffer;
	private byte record[];
	
	public RecordStream(String storeName)
	{
		this.storeName = storeName;
	}
	
	public void close()
	{
		try
		{
			if (input != null)
			{
				input.close();
				input = null;
			}
			
			if (output != null)
			{
				output.close();
				output = null;
			}
			
			if (buffer != null)
			{
				buffer.close();
				buffer = null;
			}
			
			record = null;
		}
		catch (final Exception e)
		{
		}
	}
	
	/**
	 * True only when the store exists and holds a record; a missing store gives false, while other
	 * store errors propagate.
	 */
	public boolean exists() throws Exception
	{
		RecordStore rs;
		
		try
		{
			rs = RecordStore.openRecordStore(storeName, false);
			
			if (rs.getNumRecords() > 0)
			{
				rs.closeRecordStore();
				return true;
			}

			rs.closeRecordStore();
		}
		catch (RecordStoreNotFoundException e)
		{
		}

		return false;
	}
	
	
	/**
	 * Reads record 1, the ID RMS gives the first record of a fresh store, which is what save
	 * leaves behind; a missing store throws instead of being created.
	 */
	public void load() throws Exception
	{
		RecordStore rs;
		
		rs = RecordStore.openRecordStore(storeName, false);
		try
		{
			record = rs.getRecord(1);
		}
		finally
		{
			rs.closeRecordStore();
		}
		
		// The store is already closed here; every read comes from the in-memory copy.
		input = new DataInputStream(new ByteArrayInputStream(record));
	}	
	
	public boolean readBoolean() throws IOException
	{
		return input.readBoolean();
	}

	public byte readByte() throws IOException
	{
		return input.readByte();
	}

	public char readChar() throws IOException
	{
		return input.readChar();
	}

	public short readShort() throws IOException
	{
		return input.readShort();
	}

	public int readInt() throws IOException
	{
		return input.readInt();
	}

	public long readLong() throws IOException
	{
		return input.readLong();
	}

	public String readString() throws IOException
	{
		return input.readUTF();
	}
	
	public void readBytes(byte[] out) throws IOException
	{
		input.read(out);
	}
	
	/**
	 * Array readers take their count from out.length, since no length is stored; callers must size
	 * arrays as they were written.
	 */
	public void readChars(char[] out) throws IOException
	{
		for (int i = 0; i < out.length; i++)
			out[i] = input.readChar();
	}
	
	public void readShorts(short[] out) throws IOException
	{
		for (int i = 0; i < out.length; i++)
			out[i] = input.readShort();
	}

	public void readInts(int[] out) throws IOException
	{
		for (int i = 0; i < out.length; i++)
			out[i] = input.readInt();
	}
	
	public void readLongs(long[] out) throws IOException
	{
		for (int i = 0; i < out.length; i++)
			out[i] = input.readLong();
	}
	
	/**
	 * Must precede any write call and save; each call starts an empty buffer, discarding unsaved
	 * writes.
	 */
	public void beginWrite() throws IOException
	{
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
	}
	
	public void writeBoolean(boolean in) throws IOException
	{
		output.writeBoolean(in);
	}

	public void writeByte(byte in) throws IOException
	{
		output.writeByte(in);
	}

	public void writeChar(char in) throws IOException
	{
		output.writeChar(in);
	}

	public void writeShort(short in) throws IOException
	{
		output.writeShort(in);
	}

	public void writeInt(int in) throws IOException
	{
		output.writeInt(in);
	}

	public void writeLong(long in) throws IOException
	{
		output.writeLong(in);
	}

	/**
	 * writeUTF prefixes a two-byte length, so a string is limited to 65535 encoded bytes.
	 */
	public void writeString(String in) throws IOException
	{
		output.writeUTF(in);
	}

	public void writeBytes(byte[] in) throws IOException
	{
		output.write(in);
	}

	public void writeChars(char[] in) throws IOException
	{
		for (int i = 0; i < in.length; i++)
			output.writeChar(in[i]);
	}
	
	public void writeShorts(short[] in) throws IOException
	{
		for (int i = 0; i < in.length; i++)
			output.writeShort(in[i]);
	}

	public void writeInts(int[] in) throws IOException
	{
		for (int i = 0; i < in.length; i++)
			output.writeInt(in[i]);
	}
	
	public void writeLongs(long[] in) throws IOException
	{
		for (int i = 0; i < in.length; i++)
			output.writeLong(in[i]);
	}
	
	public void save() throws Exception
	{
		RecordStore rs;
		byte data[];
		
		// Opening with create first makes sure the store exists, so the delete below cannot fail
		// for a missing store.
		rs = RecordStore.openRecordStore(storeName, true);
		rs.closeRecordStore();
		
		// recreate the store so it holds only the new record
		RecordStore.deleteRecordStore(storeName);
		rs = RecordStore.openRecordStore(storeName, true);
		
		// Needs a buffer from beginWrite; after close or without it, this throws a
		// NullPointerException.
		data = buffer.toByteArray();
		try
		{
			rs.addRecord(data, 0, data.length);
		}
		finally
		{
			data = null;
			rs.closeRecordStore();
		}
	}
}
