import java.util.Vector;

/**
 * Raster level holding a bit depth, a data array and tiles kept as parallel id and byte arrays
 * with the smallest and largest id. A level is built from given tiles, empty, or by resampling a
 * parent level's tiles; dataOf and tileOf give static access to the data and to a tile by id.
 */
class RasterLevel {
  private int bitDepth;
  private byte[] data;
  
  int[] tileIds;
  byte[][] tileData;
  private boolean sorted;
  int minId, maxId;
  
  public RasterLevel(int bitDepth, byte[] data, Vector tileIds, 
      Vector tileData, boolean sorted) {
    this.bitDepth = bitDepth;
    this.data = data;
    this.sorted = sorted;
    loadTiles(tileIds,tileData);
  }

  /**
   * The two vectors must be the same length and non-empty, since the first id seeds minId and
   * maxId.
   */
  private void loadTiles(Vector tileIds, Vector tileData) {
    this.tileIds = new int[tileIds.size()];
    this.tileData = new byte[this.tileIds.length][];
    for(int i = 0; i < this.tileIds.length; i++) {
      this.tileIds[i] = ((Integer)tileIds.elementAt(i)).intValue();
      this.tileData[i] = (byte[]) tileData.elementAt(i);
    }
    minId = this.tileIds[0];
    maxId = this.tileIds[0];
    for(int i = 1; i < this.tileIds.length; i++) {
      minId = Math.min(minId, this.tileIds[i]);
      maxId = Math.max(maxId, this.tileIds[i]);
    }
  }
  
  public RasterLevel(int bitDepth, byte[] data) {
    this.bitDepth = bitDepth;
    this.data = data;
    this.tileIds = new int[0];
  }
  
  /**
   * Builds up to vertices rows of dim bytes by nearest sampling: row i uses parent tile y>>16 and
   * column x>>16; with deltaX 0x20000 and dim 3, columns 1, 3 and 5 are taken.
   */
  public RasterLevel(int bitDepth, byte[] data, RasterLevel parent, 
      int deltaX, int deltaY, int dim, int vertices) {
    this.bitDepth = bitDepth;
    this.data = data;
    
    // A parent without tiles gives a level sharing its empty array, with minId and maxId left at
    // 0.
    if(parent.tileIds.length == 0) {
      this.tileIds = parent.tileIds;
      return;
    }
    
    Vector tileIds = new Vector();
    Vector tileData = new Vector();
    // 16.16 fixed-point sampling of the parent's rows and columns
    int x = deltaX / 2, y = deltaY / 2;
    for(int i = 0; i < vertices; i++) {
      int tid = y >> 16;
      // Rows whose parent tile is missing are skipped, so the new ids can have gaps.
      int pid = -1;
      for(int j = 0; j < parent.tileIds.length; j++)
        if(parent.tileIds[j] == tid) {
          pid = j;
          break;
        }
      if(pid != -1) {
        byte[] tile = new byte[dim];
        for(int j = 0; j < dim; j++) {
          tile[j] = parent.tileData[pid][x >> 16];
          x += deltaX;
        }
        // The new tile is keyed by row index i, not by the parent's id.
        tileIds.addElement(new Integer(i));
        tileData.addElement(tile);
      }
      y += deltaY;
      x = deltaX / 2;
    }
    // With no matching rows the level stays empty, since loadTiles needs at least one tile.
    if(tileIds.isEmpty())
      this.tileIds = new int[0];
    else
      loadTiles(tileIds, tileData);
  }
  
  public int getBitDepth() {
    return bitDepth;
  }
  
  /**
   * Returns the first tile with that id, or null when none matches.
   */
  private byte[] findTile(int tileId) {
    for(int i = 0; i < tileIds.length; i++)
      if(tileIds[i] == tileId)
        return tileData[i];
    return null;
  }
  
  private byte[] getData() {
    return data;
  }

  
  static byte[] dataOf(RasterLevel arg) {
    return arg.getData();
  }

  static byte[] tileOf(RasterLevel arg, int arg2) {
    return arg.findTile(arg2);
  }
  
}
