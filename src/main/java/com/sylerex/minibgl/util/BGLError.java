/*
 * Library failure type; extending Error makes it unchecked and keeps catch (Exception) blocks from
 * intercepting it.
 */
package com.sylerex.minibgl.util;

public class BGLError extends Error {

	private static final long serialVersionUID = -633171894238308163L;

public BGLError() {
  }

  public BGLError(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public BGLError(String detailMessage) {
    super(detailMessage);
  }

  public BGLError(Throwable throwable) {
    super(throwable);
  }

}
