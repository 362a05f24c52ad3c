package appserver;

/** The app-server stand-in's api names for orders, coupons, invites and tasks (nothing here marks a user paid). */
class PayApis {
    static void register(AppServer server) {
    }
}
