package stubserver;

/** The stand-in backend's endpoints of one area. */
public class GroupsApi implements StubServer.Api {

    @Override
    public void register(StubServer s) {
    }
}
