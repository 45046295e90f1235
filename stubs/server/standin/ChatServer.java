package standin;

final class ChatServer {
    static void register(StandInServer server) {
    }
}
