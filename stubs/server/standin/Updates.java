package standin;

final class Updates {
    static void register(StandInServer server) {
    }
}
