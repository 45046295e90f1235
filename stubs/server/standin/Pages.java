package standin;

final class Pages {
    static void register(StandInServer server) {
    }
}
