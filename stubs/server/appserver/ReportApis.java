package appserver;

/** The app-server stand-in's api names for analytics and exception reports, notes, device permission tips. */
class ReportApis {
    static void register(AppServer server) {
    }
}
