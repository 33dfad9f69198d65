package jp.kshoji.driver.midi;

public final class R {

  /**
   * Private Empty Constructor
   */
  private R() {
    // Empty
  }

  /**
   * XML resource IDs
   */
  public static final class xml {

    /**
     * USB Device filter xml
     */
    public static final int device_filter = 0x7f100001;
    
    /**
     * Private Empty Constructor
     */
    private xml() {
      // Empty
    }
  }

}
