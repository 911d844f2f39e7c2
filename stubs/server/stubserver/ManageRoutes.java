/*
 * Stand-in server routes (test support, not part of the app) for the manage tab and settings: update list, self-update, push.
 */
package stubserver;

final class ManageRoutes {
    static void register() {
    }

    private ManageRoutes() {
    }
}
