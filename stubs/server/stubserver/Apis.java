package stubserver;

/** Every area's endpoints, registered on one server. */
public final class Apis {

    private Apis() {
    }

    public static StubServer all(Store store) {
        StubServer server = new StubServer(store);
        StubServer.Api[] apis = {};
        for (StubServer.Api api : apis) api.register(server);
        return server;
    }
}
