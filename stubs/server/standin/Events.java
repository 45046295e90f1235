package standin;

final class Events {
    static void register(StandInServer server) {
    }
}
