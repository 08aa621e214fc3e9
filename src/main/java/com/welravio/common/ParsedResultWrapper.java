package com.welravio.common;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Wraps a parsed barcode result.
 *
 */
public class ParsedResultWrapper {

  private ParsedResult result;
  
  public ParsedResultWrapper(ParsedResult result) {
    this.result = result;
  }
  
  public CharSequence getDisplayText() {
    
    return this.result.getDisplayResult().replace("\r", "");
    
  }
  
  

  /**
   * Returns the type of the parsed result.
   */
  public final ParsedResultType getResultType() {
	  return result.getType();
  }
}
