package standin;

final class Backend {
    static void register(StandInServer server) {
    }
}
