package appserver;

/** The app-server stand-in's api names for the content the tabs, search, readers and players ask for (hot reads, tags, keywords, content reports, comments). */
class ContentApis {
    static void register(AppServer server) {
    }
}
