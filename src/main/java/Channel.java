/*
 * Each Channel is a typed stream over an SshSession, and all instances share one static list for
 * lookup by local id and session. connect() writes an open request and then polls until
 * setRemoteId supplies the peer's id, failing if the session drops, time runs out or the channel
 * is closed meanwhile. Incoming data goes through receiveData and outgoing data through sendData,
 * both via the ChannelStreams object. sendEof and sendClose are guarded by flags, and close()
 * releases the streams and unregisters the channel from both the static list and its session.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base class for channels carried over a SshSession. Every instance joins the static channel list
 * when constructed and leaves it in close().
 */
public abstract class Channel{

  static int channelCount = 0;

  private static Vector channels = new Vector(3);

  private static Logger log = Logger.getLogger(Channel.class);

  /**
   * An unknown name returns null and creates nothing, so only matched names get an id and join the
   * list.
   */
  static Channel createChannel(String foo)throws java.io.IOException {
    if(foo.equals("shell")){
      return new ShellChannel();
    }
    else
    if(foo.equals("direct-tcpip")){
      return new PortForwardChannel();
    }
    else
    if(foo.equals("sftp")){
      return new SftpChannel();
    }
    return null;
  }

  /**
   * Both the id and the session reference must match; the first match wins, and null means none.
   */
  static Channel findChannel(int id, SshSession session2){     
    synchronized(channels){
      for(int i = 0; i<channels.size(); i++){
      Channel _c = (Channel)channels.elementAt(i);
        if(_c.channelId==id&&_c.session==session2){
          return _c;
        }
      }
    }
    return null;
  }    

  static void removeChannel(Channel c){
     synchronized(channels){
        if(log.isDebugEnabled()) log.debug("del channel "+c.getChannelId());

        channels.removeElement(c);
     }
  }

  int channelId;

  void setRemoteId(int remoteId){
    this.remoteId=remoteId;
  }

  /**
   * The value -1 means the peer has not assigned an id yet; connect() polls on it.
   */
  int remoteId = -1;

  int getRemoteId(){
    return remoteId;
  }

  byte[] channelType = ByteUtil.toBytes("foo");
  /**
   * 1048576 bytes is 1 MiB; packetSize starts at the same value unless setPacketSize changes it.
   */
  int windowSize = 1048576;
  int packetSize = windowSize;

  final int bufferSize = 16384;

  int windowAvailable = 0;
  int remoteWindowSize = 0;

  ChannelStreams streams = null;
  Thread thread = null;

  boolean eofSent = false;
  boolean outputClosed = false;
  boolean closed = false;
  boolean connected = false;

  int exitStatus = -1;
  int status = 0;
  int timeout = 0;

  SshSession session; 

  public void connect() throws BaseException, ConnectionException {
  PacketBuffer _buf;

    if(log.isDebugEnabled()) log.debug("channel connect");

    if(session.isConnected()==false){
      throw new BaseException("Session is down");
    }

    try{
      _buf = new PacketBuffer(100);
      PacketEncryptor _pen = new PacketEncryptor(_buf);

      // channel open request
      _pen.rewindToBody();
      _buf.putByte((byte)90);
      _buf.putPrefixedBytes(channelType);
      // The local id goes first, then packetSize and bufferSize; subclasses append their own
      // fields after these in putOpenFields.
      _buf.putInt(channelId);
      _buf.putInt(packetSize);

      _buf.putInt(bufferSize);
      putOpenFields(_buf);

      session.write(_pen);

    // wait until the remote side has assigned its id
    int retry = 1000;

      // There are at most 1000 rounds of 50 ms, about 50 seconds, and the loop stops early once an
      // id arrives or the session drops.
      while(getRemoteId()==-1 && 
            session.isConnected() == true &&
            retry>0){

        try{ Thread.sleep(50); }catch(Exception e)
        {};

        retry--;
      }

      if(session.isConnected()==false){
        throw new BaseException("Session is down");
      }

      if(retry==0){
        throw new BaseException("Failed to open channel.");
      }

      // A channel closed while waiting is reported as not open even if a remote id arrived.
      if(isClosed()==true){
        throw new BaseException("Channel is not open.");
      }
      connected=true;

      if(log.isDebugEnabled()) log.debug("channel connected");

    }catch(Exception e){
      connected=false;
      // Callers only ever see BaseException; other exceptions are wrapped using their toString
      // text.
      if(e instanceof BaseException){throw (BaseException)e;}
      throw new BaseException(e.toString());
    }
  }

  /**
   * Fields that a channel type adds to its open request.
   */
  void putOpenFields(PacketBuffer buf){
  }

  public InputStream getInputStream() throws java.io.IOException{
    return streams.in;
  }

  public OutputStream getOutputStream() throws java.io.IOException{
    // Each call returns a new wrapper around this channel.
    return new ChannelOutputStream(this, this);
  }


  void setWindowSize(int windowSize){ 
    this.windowSize=windowSize; 
  }

  void setPacketSize(int packetSize){ 
    this.packetSize=packetSize; 
  }

  synchronized void setWindowAvailable(int windowAvailable){ 
    this.windowAvailable=windowAvailable;
  }

  /**
   * Threads waiting on this channel's monitor are woken only when waiters is positive.
   */
  synchronized void addWindowAvailable(int xadjust){
    windowAvailable+=xadjust;

    if(waiters>0){ notifyAll(); }
  }

  void setRemoteWindowSize(int size){ 
    this.remoteWindowSize=size;
  }

  void receiveData(byte[] data, int offset, int data_length) throws IOException{
    streams.receive(data, offset, data_length);
  }

  void sendData(byte[] data, int offset, int data_length) throws IOException{
    streams.send(data, offset, data_length);
  }

  void closeOutput(){
    outputClosed = true; 

    // The NullPointerException catch covers a null streams after close().
    try{
      if(streams.out!=null){
        streams.out.close();
        streams.out=null;
      }
    }catch(NullPointerException e){
    }catch(IOException e){
    }
  }

  void sendEof(){
    if(closed==true){
      return;
    }

    if(eofSent==true){
      return;
    }

    // The flag is set before the write, so a failed write is never retried and its error is
    // dropped.
    eofSent=true;

    try{
    PacketBuffer _buf = new PacketBuffer(100);
    PacketEncryptor cipher = new PacketEncryptor(_buf);

      // channel eof message
      cipher.rewindToBody();
      _buf.putByte((byte)96);
      _buf.putInt(getRemoteId());
      session.write(cipher);
    }catch(Exception e){
    }
  }

  void sendClose(){
    if(closed==true){
      return;
    }

    // All three flags are set first, so a later sendEof does nothing and a second sendClose sends
    // nothing.
    closed=true;
    outputClosed=true;
    eofSent=true;

    try{
    PacketBuffer _buf = new PacketBuffer(100);
    PacketEncryptor cipher = new PacketEncryptor(_buf);

      // channel close message
      cipher.rewindToBody();
      _buf.putByte((byte)97);
      _buf.putInt(getRemoteId());
      session.write(cipher);
    }catch(Exception e){
    }
  }

  void setExitStatus(int status){
   exitStatus=status;
  }

  public boolean isClosed(){
    return closed;
  }

  static void closeChannelsOf(SshSession s2){
  Channel[] cret;
  int x=0;

    // Matches are collected under the lock and closed afterwards, because close() removes entries
    // from this same list, which would upset an index-based scan.
    synchronized(channels){
      cret = new Channel[channels.size()];

      for(int i = 0; i<channels.size(); i++){
        try{
          Channel _c = (Channel)channels.elementAt(i);
          if(_c.session==s2){
            cret[x++]=_c;
          }
        }catch(Throwable e)
        {
        }
      }
    }

    for(int i = 0; i<x; i++){
      try{
        cret[i].close();
      }catch(Throwable e){
        if(log.isDebugEnabled())
          log.debugCause("problem closing channel.", e);
      }
    }
  }

  public void close(){

    // The flag is tested and cleared under the monitor, so of several concurrent calls only the
    // first proceeds.
    synchronized(this){
      if(connected == false){
        return;
      }

      connected=false;
    }

    sendClose();
    eofSent=true;
    outputClosed=true;

    try{
      if(streams!=null){
        streams.close();
      }
    }catch(Exception e){
    }

    streams=null;

    Channel.removeChannel(this);
    
    if(session!=null){
      session.removeChannel(this);
    }
  }

  /**
   * This is true only when a session exists, that session is connected, and the channel itself is
   * connected.
   */
  public boolean isConnected(){
    if(session!=null){
      return session.isConnected() && connected;
    }
    else{
      return false;
    }
  }

  public SshSession getSession(){
    return session;
  }

  public int getChannelId(){
    return channelId;
  }

  int waiters = 0;

  public void run(){};

  Channel(){
    // Ids come from one static counter starting at 0, so they are distinct across all sessions,
    // and the lock keeps concurrent constructors from sharing an id.
    synchronized(channels){
      channelId=channelCount++;
      channels.addElement(this);
    }
  }

 static Class selfClass;

 /**
  * A missing class surfaces as an unchecked NoClassDefFoundError that keeps the original message.
  */
 static Class loadClass(String className) {
  try {
   return Class.forName(className);
  } catch (ClassNotFoundException e) {
   throw new NoClassDefFoundError(e.getMessage());
  }
 }

}
