package it.cytelin.pos;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080003;
    public static int ic_launcher_background = 0x7f080001;
    public static int ic_launcher_foreground = 0x7f080002;
  }

  public static final class drawable {
    private drawable() {}
    public static int esys_logo = 0x7f040000;
    public static int splash = 0x7f040014;
  }

  public static final class raw {
    private raw() {}
    public static int extra_roots = 0x7f090000;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 0x7f0d0000;
  }

  public static final class style {
    private style() {}
    public static int Theme_ESys = 0x7f0b000a;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f0a0001;
  }
}
