/*
 * Builds one StubServer on the given store and has each of the eight area Apis register its
 * endpoints on it, in array order.
 */
package stubserver;

/** Every area's endpoints, registered on one server. */
public final class Apis {

    private Apis() {
    }

    public static StubServer all(Store store) {
        StubServer server = new StubServer(store);
        StubServer.Api[] apis = {new AuthApi(), new MainApi(), new FeedApi(), new PostApi(), new GroupsApi(),
                new UsersApi(), new ChatApi(), new MiscApi()};
        for (StubServer.Api api : apis) api.register(server);
        return server;
    }
}
