package standin;

final class TokenHosts {
    static void register(StandInServer server) {
    }
}
