/**
 * Reads big-endian ints and shorts, single bytes and length-prefixed strings from a byte array,
 * and each read advances one shared offset that seek can move. After close drops the array, any
 * further read throws.
 */
public final class ByteReader{
  
  private byte[] data;
  private int position; // read offset
  
  public ByteReader(byte[] dataIn){
	  data = dataIn;
	  position = 0;
  }
  
  private static int toUnsigned(byte input){
	  if(input >= 0)
		  return input;
	  else
	  	  return input + 256;
  }
  
  public final int readInt(){
	  return toUnsigned(data[position++])<<24 | toUnsigned(data[position++])<<16 | toUnsigned(data[position++])<<8 | toUnsigned(data[position++]); 
  }
  
  public final short readShort(){
	  return (short)(toUnsigned(data[position++])<<8 | toUnsigned(data[position++]));
  }
  
  public final byte readByte(){
	  return data[position++];
  }
  
  /**
   * The length is one unsigned byte (0 to 255), followed by that many 16-bit chars. Trimming drops
   * any leading or trailing spaces and control characters.
   */
  public final String readUTF(){
		char[] chars = new char[toUnsigned(readByte())];

		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) readShort();
		}

		if (UiStrings.language != 0)
			StringUtil.convert(chars);

		return new String(chars).trim();
  }
  
  public final void readShorts(short[] values){
	  for (int i = 0; i < values.length; i++)
		  values[i] = readShort();
  }
  
  public final void seek(int newPos){
	  position = newPos;
  }
  
  public final void close(){
	  data = null;
  }
}
