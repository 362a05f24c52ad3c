package appserver;

/** The app-server stand-in's api names for accounts: register, sign in, sign out, profile edits, images. */
class AccountApis {
    static void register(AppServer server) {
    }
}
