package uz.vizzano.tikuvchi.stub

fun Routes.storyRoutes(server: StubServer) {
}
