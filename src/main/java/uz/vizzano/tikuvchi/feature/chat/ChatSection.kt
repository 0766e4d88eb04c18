/*
 * Lists the three chat list tabs, each pairing a display label with a ChatKind.
 */
package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatKind

enum class ChatSection(val label: String, val kind: ChatKind) {
    Personal("Shaxsiy", ChatKind.Personal),
    Groups("Guruhlar", ChatKind.Group),
    Complaints("Anonim", ChatKind.Complaint),
}
