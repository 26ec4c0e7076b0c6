package com.raldeto.ufs.richeditor;

public final class R {
  private R() {
  }
}
