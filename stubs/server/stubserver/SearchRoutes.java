/*
 * Stand-in server routes (test support, not part of the app) for search: hot words, suggestions, result list (m.portal.example/api/android2/search/*).
 */
package stubserver;

final class SearchRoutes {
    static void register() {
    }

    private SearchRoutes() {
    }
}
