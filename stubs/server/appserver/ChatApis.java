package appserver;

/** The app-server stand-in's api names for customer-service conversations and their messages. */
class ChatApis {
    static void register(AppServer server) {
    }
}
