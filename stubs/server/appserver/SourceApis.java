package appserver;

/** The app-server stand-in's api names for book sources and their updates. */
class SourceApis {
    static void register(AppServer server) {
    }
}
