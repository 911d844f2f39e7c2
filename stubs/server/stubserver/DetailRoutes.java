/*
 * Stand-in server routes (test support, not part of the app) for the app detail page: app info, comments, upvotes, comment submit (m.appcenter.example).
 */
package stubserver;

final class DetailRoutes {
    static void register() {
    }

    private DetailRoutes() {
    }
}
