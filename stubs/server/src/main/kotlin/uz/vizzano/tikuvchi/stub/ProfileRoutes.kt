package uz.vizzano.tikuvchi.stub

fun Routes.profileRoutes(server: StubServer) {
}
