package expo.modules.authmigration;

public final class R {

  private R() {}
}
