package com.weltador.slg01.uc;

public final class R {
  public static final class attr {
  }
  
  public static final class drawable {
    public static final int icon_uc                   = 0x7f020000;
  }
  
  public static final class string {
    public static final int app_name                 = 0x7f030000;
    public static final int notice_download_game      = 0x7f030005;
    public static final int notice_exit_content       = 0x7f030002;
    public static final int notice_exit_no            = 0x7f030004;
    public static final int notice_exit_title         = 0x7f030001;
    public static final int notice_exit_yes           = 0x7f030003;
  }
}
