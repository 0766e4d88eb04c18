/*
 * Lists the two ways work history can be grouped, each with its shown label.
 */
package uz.vizzano.tikuvchi.feature.profile

enum class WorkGrouping(val label: String) { Model("Model"), Day("Kun") }
