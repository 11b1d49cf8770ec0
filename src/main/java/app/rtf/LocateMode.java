/*
 * Maps locate modes to the integer codes 0 to 3 and back through a SparseArray that each
 * constant's constructor fills, so fromCode(2) gives USE_TASK_LOCATE and any other code gives
 * null.
 */
package app.rtf;

import android.util.SparseArray;

public enum LocateMode {

  NONE(0), CURRENT_LOCATION(1), USE_TASK_LOCATE(2), FIRST_RECORD(3);

  private int code;
  /**
   * Must stay without an initializer, which would run after the constants and discard their
   * entries.
   */
  private static SparseArray<LocateMode> modeLookup;
  LocateMode(int code){
    this.code = code;
    lookupMap().put(code, this);

  }
  private static SparseArray<LocateMode> lookupMap(){

    if(modeLookup == null) {
      synchronized (LocateMode.class){
        if(modeLookup == null) {
          modeLookup = new SparseArray<LocateMode>();
        }
      }
    }
    return modeLookup;
  }

  public int getCode(){
    return this.code;
  }
  public static LocateMode fromCode(int code){
    return lookupMap().get(code);
  }
};
