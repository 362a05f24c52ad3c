package appserver;

/** The app-server stand-in's api names for ad categories, ads, their details and events. */
class AdApis {
    static void register(AppServer server) {
    }
}
