/*
 * Stand-in server routes (test support, not part of the app) for account: login, token login, bind/unbind, user info, register page, OAuth stand-ins.
 */
package stubserver;

final class AccountRoutes {
    static void register() {
    }

    private AccountRoutes() {
    }
}
