package de.dalvorio.mQuest.core.mese.persist;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Methods for reading/writing arrays, command tables and hashtables from/to data streams.
 */
public abstract class SharedReaderWriter {
  
  private static final byte BOOLEAN         = 1;
  
  private static final byte INTEGER         = 2;
  
  private static final byte LONG            = 3;
  
  private static final byte STRING          = 4;
  
  private static final byte SORTED_HASHTABLE= 5;
  
  /** 
   * Reads a Hashtable (Integer->String) containing the commands from the specified DataInput.
   * 
   * @param in not null
   * @param i18nReader not null
   * @return Hashtable (Integer->String), or null if the stored size is not positive
   * @throws IOException transmits this exception unmodified
   * @throws IllegalStateException if the stream ends prematurely
   * @throws IllegalArgumentException if one of the arguments is null 
   */
  public static Hashtable readCommands(DataInput in, I18NReader i18nReader) throws IOException {
    if (in == null) {
      throw new IllegalArgumentException("in stream cannot be null");  // NOI18N
    }
    
    if (i18nReader == null) {
      throw new IllegalArgumentException("i18nReader stream cannot be null");  // NOI18N
    }
    
    int l = in.readInt();
    
    Hashtable table = l > 0 ? new Hashtable() : null;
    
    for (int x = 0; x < l; x++) {
      try {
        int cmdId = in.readInt();
        
        String strCmd = "";    // NOI18N
        if (!in.readBoolean()) {
          strCmd = i18nReader.getText(in);
        }
        
        table.put(new Integer(cmdId), strCmd);
      }
      catch (EOFException ex) {
        throw new IllegalStateException("corrupt stream content");  // NOI18N
      }
    }
    
    return table;
  }
  
  /**
   * Reads an int array preceded by its length.
   * @param in not null
   * @return The array, or null if the stored length is not positive
   * @throws IOException Exception
   */
  static public int [] readIntArray(DataInput in) throws IOException {
    if (in == null) {
      throw new IllegalArgumentException("in stream cannot be null");  // NOI18N
    }
    
    int l = in.readInt();
    
    int [] array = l > 0 ? new int [l] : null;
    
    for (int x = 0; x < l; x++) {
      try {
        array[x] = in.readInt();
      }
      catch (EOFException ex) {
        throw new IllegalStateException("corrupt stream content");  // NOI18N
      }
    }
    
    return array;
  }
  
  
  /**
   * Saves an integer array
   * @param s The int array, may be null
   * @param out The output stream, not null
   * @throws IOException Transition 
   */
  static public void writeIntArray(int[] s, DataOutput out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("out stream cannot be null"); // NOI18N
    }
    
    int l = (s == null)? 0 : s.length;
    
    out.writeInt(l);
    
    for (int x = 0; x < l; x++) {
      out.writeInt(s[x]);
    }
  }

  
  /**
   * Reads a long array preceded by its length.
   * @param in not null
   * @return The array, or null if the stored length is not positive
   * @throws IOException Exception
   */
  static public long[] readLongArray(DataInput in) throws IOException {
    if (in == null) {
      throw new IllegalArgumentException("in stream cannot be null");  // NOI18N
    }
    
    int l = in.readInt();
    
    long[] array = l > 0 ? new long [l] : null;
    
    for (int x = 0; x < l; x++) {
      try {
        array[x] = in.readLong();
      }
      catch (EOFException ex) {
        throw new IllegalStateException("corrupt stream content");  // NOI18N
      }
    }
    
    return array;
  }
  
  
  /**
   * Saves a long array
   * @param s The long array, may be null
   * @param out The output stream, not null
   * @throws IOException Transition 
   */
  static public void writeLongArray(long[] s, DataOutput out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("out stream cannot be null"); // NOI18N
    }
    
    int l = (s == null)? 0 : s.length;
    
    out.writeInt(l);
    
    for (int x = 0; x < l; x++) {
      out.writeLong(s[x]);
    }
  }

  
  /**
   * Reads a String array preceded by its length.
   * @param in not null
   * @return The array, or null if the stored length is not positive
   * @throws IOException Exception
   */
  static public String[] readStringArray(DataInput in) throws IOException {
    if (in == null) {
      throw new IllegalArgumentException("in stream cannot be null");  // NOI18N
    }
    
    int l = in.readInt();
    
    String[] array = l > 0 ? new String [l] : null;
    
    for (int x = 0; x < l; x++) {
      try {
        array[x] = in.readUTF();
      }
      catch (EOFException ex) {
        throw new IllegalStateException("corrupt stream content");  // NOI18N
      }
    }
    
    return array;
  }
  
  
  /**
   * Saves a String array
   * @param s The String array, may be null
   * @param out The output stream, not null
   * @throws IOException Transition 
   */
  static public void writeStringArray(String[] s, DataOutput out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("out stream cannot be null"); // NOI18N
    }
    
    int l = (s == null)? 0 : s.length;
    
    out.writeInt(l);
    
    for (int x = 0; x < l; x++) {
      out.writeUTF(s[x]);
    }
  }

  
  
  /** 
   * Reads the entries stored in the stream into the given map.
   *
   * @param in not null
   * @param map not null, receives the entries (Object -> Object)
   * @throws IOException transmits this exception unmodified
   * @throws IllegalStateException if the stream ends prematurely
   * @throws IllegalArgumentException if one of the arguments is null
   */
  public static void readHashtable(DataInput in, Hashtable map) throws IOException {
    
    if (in == null) {
      throw new IllegalArgumentException("in stream cannot be null");  // NOI18N
    }

    if (map == null) {
      throw new IllegalArgumentException("map cannot be null");  // NOI18N
    }
    
    int l = in.readInt();
    
    if (l > 0) {
      
      for (int x = 0; x < l; x++) {
        try {
          byte keytype   = in.readByte();   // type matching to the key
          byte datatype  = in.readByte();   // type matching to the binary data
          
          // inspect the type and read the real data value from the stream
          Object key  = readValueFromStream(in, keytype);
          Object data = readValueFromStream(in, datatype);
          
          map.put(key, data);
        }
        catch (EOFException ex) {
          throw new IllegalStateException("corrupt stream content");  // NOI18N
        }
      }
    }
  }
  
  public static Hashtable deserializeHashtable(byte[] stream, Hashtable hashtable) throws IOException {
  	if (stream != null) {
  		DataInputStream in = null;
  		try {
  			in = new DataInputStream(new ByteArrayInputStream(stream));

  			SharedReaderWriter.readHashtable(in, hashtable);

  		} finally {
  			IOUtils.closeQuietly(in);
  		}
  		return hashtable;
  	} else 
  		return new Hashtable();
  }
  
  public static SortedHashtable deserializeSortedHashtable(byte[] stream, SortedHashtable hashtable) throws IOException {
  	if (null != stream) {
  		DataInputStream in = null;
  		try {
  			in = new DataInputStream(new ByteArrayInputStream(stream));

  			SharedReaderWriter.readHashtable(in, hashtable);

  		} finally {
  			IOUtils.closeQuietly(in);
  		}
  		return hashtable;
  	} else
  		return new SortedHashtable();
  }
  
  /**
   * Writes the data to the stream.
   * Keys and data can be of type: Integer, String, Boolean, Long or SortedHashtable.
   * @param data Hashtable (Object -> Object), may be null
   * @param out DataOutput stream
   * @throws IOException Exception
   */
  
  public static void writeHashtable(Hashtable data, DataOutput out) throws IOException {    
    if (out == null) {
      throw new IllegalArgumentException("out stream cannot be null"); // NOI18N
    }
    
    // write the number of entries
    out.writeInt(data == null ? 0 : data.size());   
    
    if (null == data) {
      return;
    }
        
    Enumeration enumeration = data.keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      Object obj = data.get(key);
      
      byte keyType     = getClassType(key);
      byte dataType = getClassType(obj);
      
      // write the type, so the data could be restored with readHashtable()
      out.writeByte(keyType);
      out.writeByte(dataType);
      
      // before binary write, cast the key/date object into a primitive type      
      writeValue2Stream(out, key, keyType);
      writeValue2Stream(out, obj, dataType);      
    }
  }

  
  /** 
   * Serializes a Hashtable. The following data types are supported: Integer, String, Boolean,
   * Long, or SortedHashtable
   * @param data Hashtable (Object -> Object, which can be Integer, String, Boolean, Long, SortedHashtable)
   * @return Hashtable serialized into a byte array
   * @throws IOException Exception 
   */
  public static byte[] serializeObject(Hashtable data) throws IOException {
    ByteArrayOutputStream os = null;
    DataOutputStream dos     = null;    
    try {
      os  = new ByteArrayOutputStream();           
      dos = new DataOutputStream(os);
      writeHashtable(data, dos);            
      return os.toByteArray();
    }      
    finally {
      IOUtils.closeQuietly(os);      
      IOUtils.closeQuietly(dos);
    }
  }
  
  /** 
   * Reads a primitive type from a stream with the correct cast
   * @param in DataInput, not null
   * @param type byte
   * @return Object
   * @throws IOException Exception
   */
  private static Object readValueFromStream(DataInput in, byte type) throws IOException {
    Object obj;
    if (type == BOOLEAN) {
      obj = new Boolean(in.readBoolean());
    }
    else if (type == INTEGER) {
      obj = new Integer(in.readInt());
    }
    else if (type == LONG) {
      obj = new Long(in.readLong());
    }
    else if (type == STRING) {
      obj = in.readUTF();
    }
    else if (type == SORTED_HASHTABLE) {
      obj = new SortedHashtable();
      readHashtable(in, (SortedHashtable)obj);
    } 
    else {
      throw new IllegalArgumentException("class type is not supported"); // NOI18N
    }
    return obj;
  }
  
  /** 
   * Writes data to stream with the correct type cast
   * @param out, DataOutput
   * @param obj Object
   * @param type byte
   * @throws IOException
   */
  private static void writeValue2Stream(DataOutput out, Object obj, byte type) throws IOException {
    if (type == BOOLEAN) {
      out.writeBoolean((Boolean)obj);
    }
    else if (type == INTEGER) {
      out.writeInt((Integer)obj);
    }
    else if (type == LONG) {
      out.writeLong((Long)obj);
    }
    else if (type == STRING) {
      out.writeUTF((String)obj);
    }
    else if (type == SORTED_HASHTABLE) {
      writeHashtable((SortedHashtable)obj, out);
    } 
    else {
      throw new IllegalArgumentException("class type is not supported"); //NOI18N
    }
  }
  
  /** 
   * From a object, the class type is extracted.
   * @param obj Object can be Integer, String, Boolean, Long, SortedHashtable
   * @return byte of the type
   */
  private static byte getClassType(Object obj) {
    byte type;
    if (obj instanceof Boolean) {
      type = BOOLEAN;
    }
    else if (obj instanceof Integer) {
      type = INTEGER;
    }
    else if (obj instanceof Long) {
      type = LONG;
    }
    else if (obj instanceof String) {
      type = STRING;
    } 
    else if (obj instanceof SortedHashtable) {
      type = SORTED_HASHTABLE;
    } 
    else {
      throw new IllegalArgumentException("class type is not supported");  // NOI18N
    }
    return type;
  }
  
}
