/*
 * Lists the two history tabs, each carrying its displayed label.
 */
package uz.vizzano.tikuvchi.feature.profile

enum class HistoryTab(val label: String) {
    Salary("Oyliklar tarixi"),
    Groups("Guruhlar tarixi"),
}
