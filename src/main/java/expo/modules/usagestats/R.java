package expo.modules.usagestats;

public final class R {

  private R() {}
}
