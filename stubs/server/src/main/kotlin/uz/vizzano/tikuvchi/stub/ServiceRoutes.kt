package uz.vizzano.tikuvchi.stub

fun Routes.serviceRoutes(server: StubServer) {
}
