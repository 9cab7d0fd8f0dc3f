/*
 * Reads bytes straight from a caller's array inside a window set by setRange, tracking a read
 * position, a mark and an exclusive limit. Every read, skip and available call is measured against
 * that limit.
 */
import java.io.InputStream;

/**
 * A byte array input stream that does not copy the underlying array.
 */
public class ByteArrayInput extends InputStream {
  private byte[] buffer;

  private int position;

  private int mark;

  private int limit;

  public ByteArrayInput(byte[] data){
    setRange(data, 0, data.length);
  }

  public void setBuffer(byte[] data){
      setRange(data, 0, data.length);
  }

  public byte[] getBuffer(){
    return buffer;
  }

  public void setRange(byte[] data, int offset, int length){
      if (offset<0 ||length<0||offset>data.length){
        throw new IllegalArgumentException();
      }
    
      buffer=data;
      limit=offset+length;
      // The limit is clamped to the array end. For example, data of length 10 with offset 8 and
      // length 5 gives a limit of 10, not 13.
      if (limit>buffer.length){
        limit=buffer.length;
      }
    
      position=offset;
      // A new range also moves the mark to its start, so reset returns there.
      mark=position;    
  }  
    

  public ByteArrayInput(byte[] data, int offset, int length){  
      setRange(data, offset, length);
  }

  public synchronized int available(){
    return limit-position;
  }

  public synchronized void mark(int readlimit){
    mark=position;
  }

  public boolean markSupported(){
    return true;
  }

  public synchronized int read(){
    if (position<limit) {
      // The mask yields 0..255, so a byte of -1 reads as 255 and never collides with the end
      // marker -1.
      return (int) buffer[position++]&0xff;
    }
    return -1;
  }
  
  public synchronized int read(byte[] buf, int offset, int n){
    if (position>=limit){
      return -1;
    } 
    int amount=Math.min(limit-position, n);
    System.arraycopy(buffer, position, buf, offset, amount);
    position+=amount;
    return amount;
  }

  public synchronized int getPosition(){
    return position;
  }

  public synchronized void reset(){
    position=mark;
  }

  public synchronized long skip(long n){
    // A negative count skips nothing.
    long amount=Math.min(limit-position, (n<0) ? 0 : n);
    position+=amount;
    return amount;
  }
}
