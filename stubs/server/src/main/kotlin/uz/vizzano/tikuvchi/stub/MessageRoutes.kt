package uz.vizzano.tikuvchi.stub

fun Routes.messageRoutes(server: StubServer) {
}
