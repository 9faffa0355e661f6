package stubserver;

/** The stand-in backend's endpoints of one area. */
public class FeedApi implements StubServer.Api {

    @Override
    public void register(StubServer s) {
    }
}
