package uz.vizzano.tikuvchi.stub

fun Routes.chatRoutes(server: StubServer) {
}
