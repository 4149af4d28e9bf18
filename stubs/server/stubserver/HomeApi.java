package stubserver;

/** Stand-in for the home service: the zones of the home tab, from stubs/data/home/home_content.json. */
final class HomeApi {
    static void routes() {
        StubServer.on("cms.example", "home_content", HomeApi::homeContent);
    }

    static Reply homeContent(Req r) throws Exception {
        return Reply.ok(Data.load("home/home_content.json"));
    }
}
