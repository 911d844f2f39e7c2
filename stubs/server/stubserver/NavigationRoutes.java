/*
 * Stand-in server routes (test support, not part of the app) for the desktop: navigation sync, recommendations, classify, installed, backup and recover (m.portal.example/api/android2/index/*).
 */
package stubserver;

final class NavigationRoutes {
    static void register() {
    }

    private NavigationRoutes() {
    }
}
