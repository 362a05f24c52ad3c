package appserver;

/** The app-server stand-in's api names for book sources and their updates (issue: the book data layer). */
class SourceApis {
    static void register(AppServer server) {
    }
}
