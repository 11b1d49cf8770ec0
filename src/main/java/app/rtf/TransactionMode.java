/*
 * Maps transaction modes to character codes and back: each constructor adds its constant to a
 * lazily created SparseArray, so fromCode('W') gives WITHIN_ACTIVE_TRANS and an unknown code,
 * including lowercase 'w', gives null.
 */
package app.rtf;

import android.util.SparseArray;

/**
 * Transaction modes, keyed by their character code.
 */
public enum TransactionMode {

  DEFERRED('D'),

  NESTED_DEFFERED('N'),

  PHYSICAL('P'),

  WITHIN_ACTIVE_TRANS('W'),

  NONE('O');

  private int code;
  /**
   * Assigned only inside lookupMap; an initializer here would run after the constants and drop
   * their entries.
   */
  private static SparseArray<TransactionMode> codeLookup;
  TransactionMode(int code){
    this.code = code;
    lookupMap().put(code, this);
  }

  private static SparseArray<TransactionMode> lookupMap(){
    if(codeLookup == null){
      synchronized (TransactionMode.class) {
        if(codeLookup == null){
          codeLookup = new SparseArray<TransactionMode>();
        }
      }
    }
    return codeLookup;
  }

  public int getCode(){
    return this.code;
  }
  public static TransactionMode fromCode(int code){
    return lookupMap().get(code);
  }

}
