/*
 * Stand-in server routes (test support, not part of the app) for the news tab: column list, article lists, article pages, article comments.
 */
package stubserver;

final class InfoRoutes {
    static void register() {
    }

    private InfoRoutes() {
    }
}
