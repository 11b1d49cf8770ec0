/*
 * Maps field types to one-character codes and back: each constant's constructor registers itself
 * in a shared SparseArray, so fromCode('A') gives ALPHA and an unknown code gives null.
 */
package app.rtf;

import android.util.SparseArray;

public enum FieldType {
  NONE(' '), ALPHA('A'), NUMERIC ('N'), DATE('D'), TIME('T'), BOOLEAN('B'), MEMO('M'), BLOB('O'), BLOB_VECTOR ('V'), UNICODE ('U'), SKIP('0'), DOTNET ('E');

  /**
   * Has no initializer because the constants fill this map before static initializers run, and an
   * initializer would then replace the filled map.
   */
  private static SparseArray<FieldType> typeMap;

  private int code;

  FieldType(int code){
    this.code = code;
    lookupMap().put(code, this);

  }

  private static SparseArray<FieldType> lookupMap(){
    if(typeMap == null){
      synchronized (FieldType.class) {
        if(typeMap == null){
          typeMap = new SparseArray<FieldType>();
        }
      }
    }
    return typeMap;
  }

  public int getCode(){
    return this.code;
  }
  public static FieldType fromCode(int code){
    return lookupMap().get(code);
  }
};
